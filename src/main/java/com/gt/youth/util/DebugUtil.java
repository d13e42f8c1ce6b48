/*
 * Checks that the database file exists and that external storage is mounted, creates the export
 * folder, then copies the file there byte for byte through IOUtil. The input stream is closed on
 * every path. The menu-key variant only forwards to exportDatabase when the key code matches.
 */
package com.gt.youth.util;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import com.gt.youth.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the local database to external storage, where it can be pulled from the device.
 */
public final class DebugUtil {

	/** Folder on external storage that takes the copy. */
	private static final String PATH_EXPORT = Constants.PATH_ROOT + "database/";

	/**
	 * Copies the local database, when there is one and external storage is mounted.
	 */
	public static void exportDatabase(Context context) {
		File database = new File(SQLiteUtil.DATABASE_PATH, SQLiteUtil.DB_NAME);
		// A missing database or unmounted storage ends the call with nothing created on the card.
		if (!database.exists() || !CommonUtil.hasMountSDCard()) {
			return;
		}
		File dir = new File(PATH_EXPORT);
		// The result of mkdirs is not checked. If the folder cannot be made, the write below
		// throws an IOException, which is only printed.
		dir.mkdirs();
		InputStream is = null;
		try {
			is = new FileInputStream(database);
			IOUtil.saveInputStreamAsFile(is, new File(dir, SQLiteUtil.DB_NAME));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// is stays null if the FileInputStream constructor threw, and closeIOStream skips a
			// null stream.
			IOUtil.closeIOStream(is);
		}
	}

	/**
	 * Exports the database when the key is the menu key.
	 */
	public static void exportDatabaseByClickMenuKey(Activity activity, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			exportDatabase(activity);
		}
	}
}
