/*
 * Implements AppDatabase on Room's runtime. It supplies the open helper that creates, validates
 * and opens the four tables c, cp, t and tp, the invalidation tracker that watches them, and DAO
 * objects built lazily on first use. On first creation, createAllTables runs the schema SQL. On
 * every open, foreign keys are switched on and the tracker is attached. When the stored version
 * differs, migrations run first and onValidateSchema then compares each live table with the
 * expected layout. clearAllTables empties the four tables in one transaction and leaves the schema
 * in place.
 */
package obviren.carlog.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field is volatile so that a thread reading it outside the lock in its getter sees a
   * fully constructed object.
   */
  private volatile TripRepository tripDao;

  private volatile RecordDao tripPointDao;

  private volatile ClusterDao clusterDao;

  private volatile CheckpointDao clusterPointDao;

  private volatile SummaryDao statsDao;

  @Override
  public TripRepository getTripDao() {
    // This fast path takes no lock. The field is assigned only once, inside the lock, so every
    // later call returns the same DAO.
    if (tripDao != null) {
      return tripDao;
    } else {
      // Locking on this and checking again stops two threads that both saw null from creating two
      // DAOs. The other getters below follow the same pattern with their own fields.
      synchronized(this) {
        if(tripDao == null) {
          tripDao = new RoomTripDao(this);
        }
        return tripDao;
      }
    }
  }

  @Override
  public RecordDao getTripPointDao() {
    if (tripPointDao != null) {
      return tripPointDao;
    } else {
      synchronized(this) {
        if(tripPointDao == null) {
          tripPointDao = new TrackPointDao(this);
        }
        return tripPointDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Referencing tables first, so no foreign key is left pointing at a deleted row.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // The transaction makes the four deletes all-or-nothing. If one throws, endTransaction runs
    // without the success flag set, and every delete is rolled back.
    super.beginTransaction();
    try {
      // cp refers to both t and c, and tp refers to t. With foreign keys on, t can therefore be
      // emptied only after cp and tp, and c only after cp.
      _db.execSQL("DELETE FROM `cp`");
      _db.execSQL("DELETE FROM `tp`");
      _db.execSQL("DELETE FROM `c`");
      _db.execSQL("DELETE FROM `t`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty. The four names listed are the
    // tables whose changes the tracker reports to observers.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "c","cp","t","tp");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 190803 is the schema version this helper expects. RoomOpenHelper compares it with the
    // version stored in the file to decide whether migrations must run.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(190803) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of a
        // deleted c row, unlike t and tp.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `c` (`_id` INTEGER, `n` TEXT, `la` REAL, `lo` REAL, `t` INTEGER, `d` INTEGER, `co` INTEGER, PRIMARY KEY(`_id`))");
        // cp's primary key is also its foreign key to t, so each t row has at most one cp row. The
        // c column links that row to a row of c.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cp` (`_id` INTEGER, `c` INTEGER, PRIMARY KEY(`_id`), FOREIGN KEY(`_id`) REFERENCES `t`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`c`) REFERENCES `c`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Indexes on the referencing columns keep child lookups cheap when a row in c or t is
        // changed or deleted.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_cp_c` ON `cp` (`c`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `st` INTEGER, `ft` INTEGER)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_t_st` ON `t` (`st`)");
        // tp.ti references t, so while foreign keys are on, a tp row can be inserted only after
        // its t row exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tp` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `ti` INTEGER, `t` INTEGER, `la` REAL, `lo` REAL, `ac` REAL, `sp` REAL, `al` REAL, `be` REAL, `me` REAL, FOREIGN KEY(`ti`) REFERENCES `t`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tp_ti` ON `tp` (`ti`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tp_t` ON `tp` (`t`)");
        // room_master_table stores the schema identity hash. On later opens, Room compares it with
        // the hash passed to RoomOpenHelper to catch a schema change that came without a version
        // change.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c89f1a5259e668efc1d724318f286c9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops all four tables, then calls onDestructiveMigration on each callback when there are any.
        _db.execSQL("DROP TABLE IF EXISTS `c`");
        _db.execSQL("DROP TABLE IF EXISTS `cp`");
        _db.execSQL("DROP TABLE IF EXISTS `t`");
        _db.execSQL("DROP TABLE IF EXISTS `tp`");
        // mCallbacks is checked because it may be null; the same guard appears in onCreate and
        // onOpen.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Room calls this once, when the file is first created, after createAllTables has run.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open handle is stored first because the tracker setup and the callbacks below work
        // through it.
        AppDatabase_Impl.this.mDatabase = _db;
        // SQLite keeps foreign-key enforcement off per connection by default, so this must run on
        // every open. Without it, the references from cp and tp are not checked.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // This installs what the tracker needs on this connection to report changes to the four
        // tables named in createInvalidationTracker.
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table block builds the expected TableInfo from its columns, keys and indices and
        // reads the actual one from the file. It returns a failure naming both on the first
        // mismatch, so later tables go unchecked. In each Column, false means the column is
        // nullable, and the fourth argument is the primary-key position: 1 for _id and 0 for every
        // other column.
        final HashMap<String, TableInfo.Column> _columnsC = new HashMap<String, TableInfo.Column>(7);
        _columnsC.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsC.put("n", new TableInfo.Column("n", "TEXT", false, 0, null, 1));
        _columnsC.put("la", new TableInfo.Column("la", "REAL", false, 0, null, 1));
        _columnsC.put("lo", new TableInfo.Column("lo", "REAL", false, 0, null, 1));
        _columnsC.put("t", new TableInfo.Column("t", "INTEGER", false, 0, null, 1));
        _columnsC.put("d", new TableInfo.Column("d", "INTEGER", false, 0, null, 1));
        _columnsC.put("co", new TableInfo.Column("co", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysC = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesC = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoC = new TableInfo("c", _columnsC, _foreignKeysC, _indicesC);
        final TableInfo _existingC = TableInfo.read(_db, "c");
        // RoomOpenHelper treats a false result as a failed migration and throws, carrying this
        // expected and found text.
        if (! _infoC.equals(_existingC)) {
          return new RoomOpenHelper.ValidationResult(false, "c(obviren.carlog.db.ClusterEntity).\n"
                  + " Expected:\n" + _infoC + "\n"
                  + " Found:\n" + _existingC);
        }
        final HashMap<String, TableInfo.Column> _columnsCp = new HashMap<String, TableInfo.Column>(2);
        _columnsCp.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsCp.put("c", new TableInfo.Column("c", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCp = new HashSet<TableInfo.ForeignKey>(2);
        // Both keys, including NO ACTION on update and delete, must match the CREATE statement for
        // cp exactly, or validation fails.
        _foreignKeysCp.add(new TableInfo.ForeignKey("t", "NO ACTION", "NO ACTION",Arrays.asList("_id"), Arrays.asList("_id")));
        _foreignKeysCp.add(new TableInfo.ForeignKey("c", "NO ACTION", "NO ACTION",Arrays.asList("c"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _indicesCp = new HashSet<TableInfo.Index>(1);
        _indicesCp.add(new TableInfo.Index("index_cp_c", false, Arrays.asList("c")));
        final TableInfo _infoCp = new TableInfo("cp", _columnsCp, _foreignKeysCp, _indicesCp);
        final TableInfo _existingCp = TableInfo.read(_db, "cp");
        if (! _infoCp.equals(_existingCp)) {
          return new RoomOpenHelper.ValidationResult(false, "cp(obviren.carlog.db.ClusterPointEntity).\n"
                  + " Expected:\n" + _infoCp + "\n"
                  + " Found:\n" + _existingCp);
        }
        final HashMap<String, TableInfo.Column> _columnsT = new HashMap<String, TableInfo.Column>(3);
        _columnsT.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsT.put("st", new TableInfo.Column("st", "INTEGER", false, 0, null, 1));
        _columnsT.put("ft", new TableInfo.Column("ft", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysT = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesT = new HashSet<TableInfo.Index>(1);
        _indicesT.add(new TableInfo.Index("index_t_st", false, Arrays.asList("st")));
        final TableInfo _infoT = new TableInfo("t", _columnsT, _foreignKeysT, _indicesT);
        final TableInfo _existingT = TableInfo.read(_db, "t");
        if (! _infoT.equals(_existingT)) {
          return new RoomOpenHelper.ValidationResult(false, "t(obviren.carlog.db.TripEntity).\n"
                  + " Expected:\n" + _infoT + "\n"
                  + " Found:\n" + _existingT);
        }
        final HashMap<String, TableInfo.Column> _columnsTp = new HashMap<String, TableInfo.Column>(10);
        _columnsTp.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsTp.put("ti", new TableInfo.Column("ti", "INTEGER", false, 0, null, 1));
        _columnsTp.put("t", new TableInfo.Column("t", "INTEGER", false, 0, null, 1));
        _columnsTp.put("la", new TableInfo.Column("la", "REAL", false, 0, null, 1));
        _columnsTp.put("lo", new TableInfo.Column("lo", "REAL", false, 0, null, 1));
        _columnsTp.put("ac", new TableInfo.Column("ac", "REAL", false, 0, null, 1));
        _columnsTp.put("sp", new TableInfo.Column("sp", "REAL", false, 0, null, 1));
        _columnsTp.put("al", new TableInfo.Column("al", "REAL", false, 0, null, 1));
        _columnsTp.put("be", new TableInfo.Column("be", "REAL", false, 0, null, 1));
        _columnsTp.put("me", new TableInfo.Column("me", "REAL", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTp = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTp.add(new TableInfo.ForeignKey("t", "NO ACTION", "NO ACTION",Arrays.asList("ti"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _indicesTp = new HashSet<TableInfo.Index>(2);
        _indicesTp.add(new TableInfo.Index("index_tp_ti", false, Arrays.asList("ti")));
        _indicesTp.add(new TableInfo.Index("index_tp_t", false, Arrays.asList("t")));
        final TableInfo _infoTp = new TableInfo("tp", _columnsTp, _foreignKeysTp, _indicesTp);
        final TableInfo _existingTp = TableInfo.read(_db, "tp");
        if (! _infoTp.equals(_existingTp)) {
          return new RoomOpenHelper.ValidationResult(false, "tp(obviren.carlog.db.TripPointEntity).\n"
                  + " Expected:\n" + _infoTp + "\n"
                  + " Found:\n" + _existingTp);
        }
        // This is reached only when all four tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5c89f1a5259e668efc1d724318f286c9", "3048579240f868add3a49e449bc365b2");
    // The helper is bound to the file name and context taken from Room's configuration, and the
    // factory configured on the builder creates it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public ClusterDao getClusterDao() {
    if (clusterDao != null) {
      return clusterDao;
    } else {
      synchronized(this) {
        if(clusterDao == null) {
          clusterDao = new TripDaoImpl(this);
        }
        return clusterDao;
      }
    }
  }

  @Override
  public CheckpointDao getClusterPointDao() {
    if (clusterPointDao != null) {
      return clusterPointDao;
    } else {
      synchronized(this) {
        if(clusterPointDao == null) {
          clusterPointDao = new CheckpointDaoImpl(this);
        }
        return clusterPointDao;
      }
    }
  }

  @Override
  public SummaryDao getStatsDao() {
    if (statsDao != null) {
      return statsDao;
    } else {
      synchronized(this) {
        if(statsDao == null) {
          statsDao = new SummaryDaoImpl(this);
        }
        return statsDao;
      }
    }
  }
}
