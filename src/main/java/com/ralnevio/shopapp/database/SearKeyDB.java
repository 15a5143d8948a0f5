/*
 * Keeps the search history as one row per keyword with the time it was last saved. saveKey upserts
 * a keyword, removeKey deletes one, and getLikeKey returns keywords by prefix, newest first. Every
 * method synchronizes on the class, so the methods run one at a time. initDB must come first.
 */
package com.ralnevio.shopapp.database;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索历史: the keywords searched, newest first.
 */
public class SearKeyDB {

	private static final String TABLE = "search_key";

	private static SQLiteOpenHelper helper;

	public static synchronized void initDB(Context context) {
		// Using the application context means the helper does not hold on to an Activity.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "search_key.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE
						+ " (key TEXT PRIMARY KEY, time INTEGER NOT NULL)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Stores the keyword, or moves it to the top if it is there already.
	 */
	public static synchronized void saveKey(String key) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("time", System.currentTimeMillis());
		// REPLACE deletes the old row and inserts a new one with the current time, so a repeated
		// keyword moves to the front.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static synchronized void removeKey(String key) {
		helper.getWritableDatabase().delete(TABLE, "key = ?", new String[] { key });
	}

	/**
	 * The stored keywords that start with prefix (all of them for ""), newest first.
	 */
	public static synchronized List<String> getLikeKey(String prefix) {
		List<String> keys = new ArrayList<String>();
		// Escapes the LIKE wildcards so the prefix matches literally. For example, "50%_" becomes
		// "50\%\_%", which matches only keys that start with "50%_". An empty prefix becomes "%",
		// which matches every key. A null prefix throws here.
		String like = prefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
		Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { "key" },
				"key LIKE ? ESCAPE '\\'", new String[] { like }, null, null, "time DESC, rowid DESC");
		try {
			while (c.moveToNext()) {
				keys.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return keys;
	}
}
