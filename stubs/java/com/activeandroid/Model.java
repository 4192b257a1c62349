// Replacement for ActiveAndroid's Model (the ORM is not served by any registry): a row of its @Table, with the @Column fields as columns and Id as key.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

public abstract class Model {
	private Long mId;

	public Model() {
	}

	/** The row id; null until the object is saved or loaded. */
	public final Long getId() {
		return mId;
	}

	/**
	 * Inserts a new row, or updates the row of this Id. A Model field is stored as that
	 * object's Id.
	 */
	public final Long save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : Cache.getColumnFields(getClass())) {
				putValue(values, field.getAnnotation(Column.class).name(), field.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

		String table = Cache.getTableName(getClass());
		if (mId == null) {
			mId = Cache.openDatabase().insert(table, null, values);
		} else {
			Cache.openDatabase().update(table, values, "Id=?", new String[] { mId.toString() });
		}
		return mId;
	}

	/** The row of this Id, or null. */
	public static <T extends Model> T load(Class<T> type, long id) {
		return new Select().from(type).where("Id=?", id).executeSingle();
	}

	/** The rows of the other table whose foreignKey column holds this Id. */
	protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
		return new Select().from(type)
				.where(Cache.getTableName(type) + "." + foreignKey + "=?", getId())
				.execute();
	}

	/**
	 * Sets the Id and every @Column field from the cursor's current row. NULL leaves the field at
	 * its default; a Model field gets the row its column refers to, loaded by Model.load.
	 */
	public final void loadFromCursor(Cursor cursor) {
		mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
		try {
			for (Field field : Cache.getColumnFields(getClass())) {
				int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
				if (!cursor.isNull(index)) {
					field.set(this, readValue(cursor, index, field.getType()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void putValue(ContentValues values, String column, Object value) {
		if (value != null) {
			TypeSerializer serializer = Cache.getSerializer(value.getClass());
			if (serializer != null) value = serializer.serialize(value);
		}

		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Model) {
			values.put(column, ((Model) value).getId());
		} else if (value instanceof Date) {
			values.put(column, ((Date) value).getTime());
		} else if (value instanceof Boolean) {
			values.put(column, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Double || value instanceof Float) {
			values.put(column, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			values.put(column, ((Number) value).longValue());
		} else {
			values.put(column, value.toString());
		}
	}

	@SuppressWarnings("unchecked")
	private static Object readValue(Cursor cursor, int index, Class<?> type) {
		TypeSerializer serializer = Cache.getSerializer(type);
		if (serializer != null) {
			return serializer.deserialize(readValue(cursor, index, serializer.getSerializedType()));
		}

		if (Model.class.isAssignableFrom(type)) {
			return load((Class<? extends Model>) type, cursor.getLong(index));
		} else if (type == Date.class) {
			return new Date(cursor.getLong(index));
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		} else if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		return cursor.getString(index);
	}
}
