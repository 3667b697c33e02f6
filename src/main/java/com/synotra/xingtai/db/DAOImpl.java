/*
 * Maps an annotated class onto one SQLite table in the app's private xingtai.db. The constructor
 * collects the @Column fields once. values turns an entity into string ContentValues for insert
 * and update, and findAll rebuilds entities by reflection through getInstance. The @ID field that
 * key finds is the WHERE key for update and delete, and it is left out of inserts when it is
 * autoincrement. createTable must run once before the other calls, as AllLineActivity does after
 * tabbleIsExist.
 */
package com.synotra.xingtai.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * DAO的SQLite实现：表名取@TableName，列取@Column，主键取@ID
 */
public class DAOImpl<T> implements DAO<T> {

	private SQLiteDatabase db;
	private Class<T> clazz;
	private String table;
	// 带@Column的字段
	private List<Field> fields = new ArrayList<Field>();

	public DAOImpl(Context context, Class<T> clazz) {
		this.db = context.openOrCreateDatabase("xingtai.db", Context.MODE_PRIVATE, null);
		this.clazz = clazz;
		// A class without @TableName gets null here and throws a NullPointerException.
		this.table = clazz.getAnnotation(TableName.class).value();
		for (Field f : clazz.getDeclaredFields()) {
			if (f.isAnnotationPresent(Column.class)) {
				// Without this, get and set on non-public fields would throw
				// IllegalAccessException.
				f.setAccessible(true);
				fields.add(f);
			}
		}
	}

	@Override
	public long insert(T entity) {
		ContentValues values = values(entity);
		// 自增主键不插入
		if (key().getAnnotation(ID.class).autoincrement()) {
			values.remove(column(key()));
		}
		return db.insert(table, null, values);
	}

	@Override
	public int update(T entity) {
		ContentValues values = values(entity);
		String key = column(key());
		// The key travels as a string such as "1", and the INTEGER column's affinity makes it
		// match the stored number.
		String id = values.getAsString(key);
		values.remove(key);
		return db.update(table, values, key + "=?", new String[] { id });
	}

	@Override
	public int delete(Serializable id) {
		return db.delete(table, column(key()) + "=?", new String[] { id.toString() });
	}

	@Override
	public List<T> findAll() {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table, null, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				T entity = getInstance();
				for (Field f : fields) {
					int i = cursor.getColumnIndex(column(f));
					Class<?> type = f.getType();
					// int and long fields are read with getInt and getLong; every other field type
					// gets getString.
					f.set(entity, type == int.class ? (Object) cursor.getInt(i) : type == long.class ? (Object) cursor.getLong(i) : cursor.getString(i));
				}
				list.add(entity);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	@Override
	public boolean tabbleIsExist(String tabName) {
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { tabName });
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	@Override
	public void createTable(String tableName) {
		List<String> columns = new ArrayList<String>();
		for (Field f : fields) {
			// Only String maps to TEXT; every other type, long included, becomes INTEGER. For Line
			// this gives _id INTEGER PRIMARY KEY AUTOINCREMENT and three TEXT columns.
			String type = f.getType() == String.class ? " TEXT" : " INTEGER";
			ID id = f.getAnnotation(ID.class);
			if (id != null) {
				type += id.autoincrement() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY";
			}
			columns.add(column(f) + type);
		}
		// The argument names the table, while insert and the queries use the @TableName value, so
		// the two must agree.
		exeC("CREATE TABLE " + tableName + " (" + String.join(", ", columns) + ")");
	}

	@Override
	public void exeC(String sql) {
		db.execSQL(sql);
	}

	@Override
	public T getInstance() {
		try {
			// The class needs a no-argument constructor that can be reached.
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private Field key() {
		for (Field f : fields) {
			if (f.isAnnotationPresent(ID.class)) {
				return f;
			}
		}
		return null;
	}

	private String column(Field f) {
		return f.getAnnotation(Column.class).value();
	}

	// 各列的值
	private ContentValues values(T entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields) {
				// A null field stays null, and numbers become their decimal text, such as 0
				// becoming "0".
				values.put(column(f), Objects.toString(f.get(entity), null));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}
}
