// Replacement for ActiveAndroid's ActiveAndroid facade (the ORM is not served by any registry): opens the database and runs transactions on it.
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {
	private ActiveAndroid() {
	}

	/**
	 * Opens the database named by the AA_DB_NAME meta-data of the application and creates the
	 * tables of the AA_MODELS classes. A different Context than last time opens its own database.
	 */
	public static void initialize(Context context) {
		Cache.initialize(context);
	}

	/** Transactions nest: an inner one that ends without success rolls back the outer one. */
	public static void beginTransaction() {
		Cache.openDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		Cache.openDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		Cache.openDatabase().endTransaction();
	}
}
