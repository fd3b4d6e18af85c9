/*
 * Stores raw tile bytes by string key in a one-table SQLite database in the app cache directory.
 * readTile and writeTile each open the database through the helper when called.
 */
package app.maptiles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

class TileDbHelper extends SQLiteOpenHelper {

    public TileDbHelper(Context context) {
        super(context, new File(context.getCacheDir(), "a").getAbsolutePath(), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE a (a TEXT PRIMARY KEY, b BLOB NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the blob of the matching row, or null when the key has no row.
     */
    protected byte[] readTile(String key) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("a", new String[]{"b"}, "a=?", new String[]{key}, null, null, null);
        byte[] tileData;
        if (cursor.moveToFirst()) {
            tileData = cursor.getBlob(0);
        } else {
            tileData = null;
        }
        cursor.close();
        return tileData;
    }

    protected void writeTile(String key, byte[] data) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("a", key);
        values.put("b", data);
        // SQLiteDatabase.insert does not throw on a primary-key conflict but returns -1, so an
        // existing key keeps the bytes stored first.
        db.insert("a", null, values);
    }
}
