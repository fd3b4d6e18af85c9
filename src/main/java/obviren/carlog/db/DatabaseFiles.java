/*
 * Copies a named database and its -shm and -wal companion files between the app's database
 * directory and its external files directory: forward for backup, back for restore. Both sides use
 * identical names, so a restore finds what a backup wrote.
 */
package obviren.carlog.db;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class DatabaseFiles {
	private final static String[] suffixes = {
			"",
			"-shm",
			"-wal"
	};

	public static void backupDatabase(Context context, String dbName) throws IOException {
		final File dbp = context.getDatabasePath(dbName).getParentFile();
		final File dir = context.getExternalFilesDir(null);
		dir.mkdirs();

		for (String sfx : suffixes) {
			final File src = new File(dbp, dbName + sfx);
			final File dst = new File(dir, dbName + sfx);

			// A missing source file throws FileNotFoundException and ends the loop; files already
			// copied stay in place.
			copyFile(src, dst);
		}
	}

	public static void restoreDatabase(Context context, String dbName) throws IOException {
		final File dbp = context.getDatabasePath(dbName).getParentFile();
		final File dir = context.getExternalFilesDir(null);
		dir.mkdirs();

		for (String sfx : suffixes) {
			final File src = new File(dbp, dbName + sfx);
			final File dst = new File(dir, dbName + sfx);

			// The arguments are swapped relative to backupDatabase, so data flows from the
			// external copy into the database directory.
			copyFile(dst, src);
		}
	}

	private static void copyFile(File src, File dst) throws IOException {
		try (FileChannel in = new FileInputStream(src).getChannel();
		     FileChannel out = new FileOutputStream(dst).getChannel()) {
			in.transferTo(0, in.size(), out);
		}
	}
}
