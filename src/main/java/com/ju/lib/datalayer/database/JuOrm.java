/*
 * Maps plain Java objects to SQLite rows by reflection, with one SQLiteOpenHelper per instance and
 * one instance per database name. Every public operation is synchronized and first calls table().
 * That call opens the writable database and, the first time this instance sees a class, issues
 * CREATE TABLE IF NOT EXISTS for it. Writes go from field through put() into ContentValues; reads
 * go from cursor column through read() into a bean made with its no-argument constructor.
 * Conditions from QueryBuilder and WhereBuilder reach SQL as written, so they must use the
 * snake_case column names.
 */
package com.ju.lib.datalayer.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ju.lib.datalayer.database.asist.QueryBuilder;
import com.ju.lib.datalayer.database.asist.WhereBuilder;
import com.ju.lib.datalayer.database.config.DatabaseConfig;
import com.ju.lib.utils.log.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A small object-relational mapper on SQLite. Each bean class has its own table, named after the
 * class in snake_case, made on first use; each instance field is a column of the same name in
 * snake_case (appKey: app_key). A long field "id" is the row id, filled on insert and used by
 * delete. Bean classes need a no-argument constructor (it may be private).
 */
public class JuOrm {
	private static final String TAG = "JuOrm";
	/**
	 * Keyed by dbName and accessed only inside the static synchronized newSingleInstance.
	 */
	private static final Map<String, JuOrm> INSTANCES = new HashMap<>();

	private final SQLiteOpenHelper mHelper;
	private final boolean mDebugged;
	/**
	 * Holds the classes whose CREATE statement has already run through this instance. A table that
	 * already exists is left as it is, even if the class has gained fields.
	 */
	private final Set<Class<?>> mTables = new HashSet<>();

	private JuOrm(DatabaseConfig config) {
		mDebugged = config.debugged;
		// Both callbacks are empty: tables are made lazily by table(), and a version change runs
		// no migration.
		mHelper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** One instance per database file. */
	public static synchronized JuOrm newSingleInstance(DatabaseConfig config) {
		// A later call with the same dbName returns the first instance and ignores the new
		// config's context, version and debug flag.
		JuOrm orm = INSTANCES.get(config.dbName);
		if (orm == null) {
			orm = new JuOrm(config);
			INSTANCES.put(config.dbName, orm);
		}
		return orm;
	}

	public synchronized long insert(Object bean) {
		SQLiteDatabase db = table(bean.getClass());
		ContentValues values = new ContentValues();
		Field idField = null;
		try {
			for (Field field : fields(bean.getClass())) {
				// Only a field named exactly id is skipped, so AUTOINCREMENT assigns the row id.
				if (field.getName().equals("id")) {
					idField = field;
					continue;
				}
				put(values, column(field.getName()), field.get(bean));
			}
			// SQLiteDatabase.insert returns -1 on failure instead of throwing; the bean's id is
			// then left unchanged.
			long id = db.insert(tableName(bean.getClass()), null, values);
			if (idField != null && id != -1) {
				// setLong needs id to be a long field; on an int id it throws
				// IllegalArgumentException.
				idField.setLong(bean, id);
			}
			log("insert " + values + " -> " + id);
			return id;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized <T> List<T> query(QueryBuilder<T> query) {
		Class<T> clazz = query.getQueryClass();
		SQLiteDatabase db = table(clazz);
		List<T> result = new ArrayList<>();
		// Rows are ordered by id, which is insertion order. A null where clause selects all rows,
		// and a null limit means no limit.
		try (Cursor cursor = db.query(tableName(clazz), null, query.getWhereClause(), query.getWhereArgs(),
				null, null, "id", query.getLimit())) {
			// setAccessible allows a private no-argument constructor. A class without one throws
			// NoSuchMethodException, which is rethrown as IllegalStateException.
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			List<Field> fields = fields(clazz);
			while (cursor.moveToNext()) {
				T bean = constructor.newInstance();
				for (Field field : fields) {
					// id is among the fields and has its own column. A field with no column in an
					// older table throws IllegalArgumentException here.
					read(cursor, cursor.getColumnIndexOrThrow(column(field.getName())), field, bean);
				}
				result.add(bean);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		log("query " + clazz.getSimpleName() + " " + query.getWhereClause() + " -> " + result.size());
		return result;
	}

	public synchronized long queryCount(QueryBuilder<?> query) {
		Class<?> clazz = query.getQueryClass();
		try (Cursor cursor = table(clazz).query(tableName(clazz), new String[]{"COUNT(*)"},
				query.getWhereClause(), query.getWhereArgs(), null, null, null)) {
			// COUNT(*) always yields one row; the 0 only guards an empty cursor.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		}
	}

	/** Deletes the given beans by their id; returns the number of rows deleted. */
	public synchronized <T> int delete(Collection<T> beans) {
		int count = 0;
		for (T bean : beans) {
			try {
				// Looks only at the bean's own class, not its superclasses. A bean never inserted
				// still has id 0, which matches no AUTOINCREMENT row, so nothing is deleted for
				// it.
				Field idField = bean.getClass().getDeclaredField("id");
				idField.setAccessible(true);
				// Each bean is deleted with its own statement, and the counts are added up.
				count += table(bean.getClass()).delete(tableName(bean.getClass()), "id = ?",
						new String[]{String.valueOf(idField.getLong(bean))});
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		log("delete " + count);
		return count;
	}

	public synchronized int delete(WhereBuilder<?> where) {
		Class<?> clazz = where.getTableClass();
		int count = table(clazz).delete(tableName(clazz), where.getWhereClause(), where.getWhereArgs());
		log("delete " + where.getWhereClause() + " -> " + count);
		return count;
	}

	public synchronized int deleteAll(Class<?> clazz) {
		// Passing "1" instead of null makes SQLite report how many rows were removed.
		return table(clazz).delete(tableName(clazz), "1", null);
	}

	private SQLiteDatabase table(Class<?> clazz) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Set.add is true only the first time, so CREATE runs once per class per instance. For
		// example, AppInfo{long id; String appKey; boolean on} gives app_info (id INTEGER PRIMARY
		// KEY AUTOINCREMENT, app_key TEXT, on INTEGER).
		if (mTables.add(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
					.append(tableName(clazz)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : fields(clazz)) {
				if (!field.getName().equals("id")) {
					sql.append(", ").append(column(field.getName())).append(' ').append(sqlType(field.getType()));
				}
			}
			db.execSQL(sql.append(')').toString());
		}
		return db;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> fields = new ArrayList<>();
		for (Field field : clazz.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			// Static, transient and synthetic fields, such as an inner class's outer reference,
			// are not columns. Only fields declared on the class itself are listed, not inherited
			// ones.
			if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String tableName(Class<?> clazz) {
		// column("AppInfo") gives "_app_info", and substring drops the underscore added before the
		// first capital. This relies on the simple name starting with an uppercase letter.
		return column(clazz.getSimpleName()).substring(1);
	}

	private static String column(String name) {
		// Every uppercase letter becomes an underscore plus its lowercase form: appKey becomes
		// app_key and userID becomes user_i_d. Locale.ROOT keeps the result the same on every
		// device locale.
		return name.replaceAll("([A-Z])", "_$1").toLowerCase(java.util.Locale.ROOT);
	}

	private static String sqlType(Class<?> type) {
		if (type == byte[].class) {
			return "BLOB";
		}
		if (type == String.class) {
			return "TEXT";
		}
		if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
			return "REAL";
		}
		// Booleans, whole numbers and chars all map to INTEGER.
		return "INTEGER";
	}

	private static void put(ContentValues values, String column, Object value) {
		// Double and Float are checked before the general Number branch so they are stored as
		// REAL. Integer, Long, Short and Byte are stored as long, and a Boolean as 1 or 0.
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof byte[]) {
			values.put(column, (byte[]) value);
		} else if (value instanceof Boolean) {
			values.put(column, (Boolean) value ? 1 : 0);
		} else if (value instanceof Number && !(value instanceof Double || value instanceof Float)) {
			values.put(column, ((Number) value).longValue());
		} else if (value instanceof Number) {
			values.put(column, ((Number) value).doubleValue());
		} else {
			// Anything else, such as a Character or an enum, is stored as its toString() text.
			values.put(column, value.toString());
		}
	}

	/**
	 * A field whose type matches no branch is left as the constructor set it.
	 */
	private static void read(Cursor cursor, int index, Field field, Object bean) throws IllegalAccessException {
		Class<?> type = field.getType();
		// SQL NULL sets object fields to null. Primitive fields fall through to the typed getters
		// below.
		if (cursor.isNull(index) && !type.isPrimitive()) {
			field.set(bean, null);
		} else if (type == String.class) {
			field.set(bean, cursor.getString(index));
		} else if (type == byte[].class) {
			field.set(bean, cursor.getBlob(index));
		} else if (type == int.class || type == Integer.class) {
			field.set(bean, cursor.getInt(index));
		} else if (type == long.class || type == Long.class) {
			field.set(bean, cursor.getLong(index));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(bean, cursor.getInt(index) != 0);
		} else if (type == double.class || type == Double.class) {
			field.set(bean, cursor.getDouble(index));
		} else if (type == float.class || type == Float.class) {
			field.set(bean, cursor.getFloat(index));
		} else if (type == short.class || type == Short.class) {
			field.set(bean, cursor.getShort(index));
		} else if (type == byte.class || type == Byte.class) {
			field.set(bean, (byte) cursor.getInt(index));
		} else if (type == char.class || type == Character.class) {
			// A char is read back as the first character of the stored text.
			field.set(bean, cursor.getString(index).charAt(0));
		}
	}

	/**
	 * Messages are logged only when the config's debugged flag was set.
	 */
	private void log(String message) {
		if (mDebugged) {
			LogUtil.d(TAG, message);
		}
	}
}
