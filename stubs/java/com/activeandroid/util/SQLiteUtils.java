// Replacement for ActiveAndroid's SQLiteUtils (the ORM is not served by any registry): runs SQL on the app's database.
package com.activeandroid.util;

import com.activeandroid.Cache;

public final class SQLiteUtils {
	private SQLiteUtils() {
	}

	public static void execSql(String sql) {
		Cache.openDatabase().execSQL(sql);
	}

	/**
	 * bindArgs are bound to the ?s in order (null, String, numbers, Boolean as 1/0, byte[]).
	 */
	public static void execSql(String sql, Object[] bindArgs) {
		Cache.openDatabase().execSQL(sql, bindArgs);
	}
}
