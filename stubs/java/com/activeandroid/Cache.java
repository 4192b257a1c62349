// Replacement for ActiveAndroid's Cache (the ORM is not served by any registry): holds the open database, the table names and the type serializers.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the one SQLite helper, the table names and the type serializers that Model and From share;
 * initialize must run before openDatabase.
 */
public final class Cache {
	private static Context sContext;
	private static SQLiteOpenHelper sOpenHelper;
	private static Map<Class<?>, TypeSerializer> sSerializers = new HashMap<Class<?>, TypeSerializer>();

	private Cache() {
	}

	/**
	 * Reads AA_DB_NAME, AA_DB_VERSION, AA_MODELS and AA_SERIALIZERS (both comma-separated class
	 * names) from the application's meta-data, opens the database and creates missing tables.
	 */
	static synchronized void initialize(Context context) {
		if (context == sContext) return;

		Bundle metaData;
		try {
			metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}

		// Robolectric may hand numeric values over as Integer, so everything is read as text.
		String name = String.valueOf(metaData.get("AA_DB_NAME"));
		int version = Integer.parseInt(String.valueOf(metaData.get("AA_DB_VERSION")));

		Map<Class<?>, TypeSerializer> serializers = new HashMap<Class<?>, TypeSerializer>();
		for (Class<?> type : classes(metaData.get("AA_SERIALIZERS"))) {
			try {
				TypeSerializer serializer = (TypeSerializer) type.getDeclaredConstructor().newInstance();
				serializers.put(serializer.getDeserializedType(), serializer);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
		sSerializers = serializers;

		// onCreate and onUpgrade do nothing, unlike ActiveAndroid's helper, which creates the
		// model tables and runs migration scripts; here tables come only from the CREATE TABLE IF
		// NOT EXISTS loop, and a higher AA_DB_VERSION changes no table.
		sOpenHelper = new SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		sContext = context;

		SQLiteDatabase db = openDatabase();
		for (Class<?> type : classes(metaData.get("AA_MODELS"))) {
			db.execSQL(createTableSql(type.asSubclass(Model.class)));
		}
	}

	public static SQLiteDatabase openDatabase() {
		return sOpenHelper.getWritableDatabase();
	}

	public static String getTableName(Class<? extends Model> type) {
		return type.getAnnotation(Table.class).name();
	}

	/** The serializer for fields of this type, or null. */
	static TypeSerializer getSerializer(Class<?> fieldType) {
		return sSerializers.get(fieldType);
	}

	/** The @Column fields of the class and its superclasses, made accessible. */
	static List<Field> getColumnFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static List<Class<?>> classes(Object commaSeparatedNames) {
		List<Class<?>> list = new ArrayList<Class<?>>();
		if (commaSeparatedNames == null) return list;

		for (String name : String.valueOf(commaSeparatedNames).split(",")) {
			try {
				list.add(Class.forName(name.trim()));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		return list;
	}

	private static String createTableSql(Class<? extends Model> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(getTableName(type))
				.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : getColumnFields(type)) {
			sql.append(", ").append(field.getAnnotation(Column.class).name())
					.append(' ').append(sqlType(field.getType()));
		}
		return sql.append(')').toString();
	}

	private static String sqlType(Class<?> type) {
		TypeSerializer serializer = getSerializer(type);
		if (serializer != null) type = serializer.getSerializedType();

		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class || type == Date.class
				|| Model.class.isAssignableFrom(type)) {
			return "INTEGER";
		}
		return "TEXT";
	}
}
