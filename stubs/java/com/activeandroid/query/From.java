// Replacement for ActiveAndroid's From (the ORM is not served by any registry): builds "SELECT * FROM table WHERE .. ORDER BY .. LIMIT .." and turns the rows into model objects.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From<T extends Model> {
	private final Class<T> mType;
	private String mWhere;
	private Object[] mArgs = new Object[0];
	private String mOrderBy;
	private Integer mLimit;

	From(Class<T> type) {
		mType = type;
	}

	/** args are bound to the ?s of the clause in order. */
	public From<T> where(String clause, Object... args) {
		mWhere = clause;
		mArgs = args;
		return this;
	}

	public From<T> orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	public From<T> limit(int limit) {
		mLimit = limit;
		return this;
	}

	public List<T> execute() {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(Cache.getTableName(mType));
		if (mWhere != null) sql.append(" WHERE ").append(mWhere);
		if (mOrderBy != null) sql.append(" ORDER BY ").append(mOrderBy);
		if (mLimit != null) sql.append(" LIMIT ").append(mLimit);

		List<T> result = new ArrayList<T>();
		Cursor cursor = Cache.openDatabase().rawQueryWithFactory(new BindingCursorFactory(mArgs),
				sql.toString(), null, null);
		try {
			while (cursor.moveToNext()) {
				T model = mType.getDeclaredConstructor().newInstance();
				model.loadFromCursor(cursor);
				result.add(model);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return result;
	}

	/** The first row, or null. */
	public T executeSingle() {
		limit(1);
		List<T> result = execute();
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * Binds the arguments by their type, so a null is bound as NULL, a Model as its Id and a
	 * Boolean as 1 or 0.
	 */
	private static final class BindingCursorFactory implements SQLiteDatabase.CursorFactory {
		private final Object[] mArgs;

		BindingCursorFactory(Object[] args) {
			mArgs = args;
		}

		@Override
		public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
				SQLiteQuery query) {
			for (int i = 0; i < mArgs.length; i++) {
				Object arg = mArgs[i];
				if (arg instanceof Model) arg = ((Model) arg).getId();
				if (arg instanceof Boolean) arg = ((Boolean) arg) ? 1L : 0L;

				if (arg == null) {
					query.bindNull(i + 1);
				} else if (arg instanceof Double || arg instanceof Float) {
					query.bindDouble(i + 1, ((Number) arg).doubleValue());
				} else if (arg instanceof Number) {
					query.bindLong(i + 1, ((Number) arg).longValue());
				} else {
					query.bindString(i + 1, arg.toString());
				}
			}
			return new SQLiteCursor(driver, editTable, query);
		}
	}
}
