/*
 * Maps objects to SQLite rows by reflection. Each call opens a database named after the class's
 * table, and its helper creates that table from the class's fields on first use. Reads, updates
 * and deletes are described by a Selector, and rows come back as objects through makeObj or as
 * DBMap name/value maps. mDatebase and isBeginTransaction are shared across calls. While a
 * transaction runs, methods reuse the open handle instead of opening their own, so the work inside
 * one transaction stays on the database that was open when it began.
 */
package com.torlalin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torlalin.annotation.FieldName;
import com.torlalin.annotation.TabName;
import com.torlalin.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DBManager
{

	private Context mContext;
	/**
	 * Reassigned by each non-transactional save and by checkBegion, and closed at the end of
	 * non-transactional calls.
	 */
	private SQLiteDatabase mDatebase; 
	/**
	 * True from beginTransaction until endTransaction; while it is set, save and checkBegion reuse
	 * mDatebase instead of opening a new handle.
	 */
	private boolean isBeginTransaction; 

	DBManager(Context context)
	{
		mContext = context;
	}

	public static DBManager create(Context context)
	{
		return new DBManager(context);
	}

	/**
	 * 插入
	 * 
	 * @param t
	 * @param isTran
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private <T> long save(T t, boolean isTran)
	{
		// The runtime class of t decides both the database or table and the columns written.
		Class<T> clazz = (Class<T>) t.getClass();

		// With isTran, or while a transaction is running, mDatebase must already be open; it is
		// neither opened nor closed here, so the insert stays inside the transaction.
		if (!isTran && !isBeginTransaction)
		{
			mDatebase = getWritableDatebase(mContext, clazz);
		}

		// insert returns the new row id, or -1 if the insert fails.
		long ret = mDatebase.insert(getTabName(clazz), null, makeValues(clazz, t));

		if (!isTran && !isBeginTransaction)
		{
			mDatebase.close();
		}

		return ret;
	}

	/**
	 * 插入
	 * 
	 * @param <T>
	 * @param t
	 * @return
	 */
	public <T> long save(T t)
	{
		return save(t, false);
	}

	public <T> long save(List<T> ts)
	{
		if (ts == null || ts.size() == 0)
		{

			throw new RuntimeException("集合不能为空");
		}

		@SuppressWarnings("unchecked")
		Class<T> clazz = (Class<T>) ts.get(0).getClass();

		// One open and close for the whole batch, none while a transaction is running. The inserts
		// are not wrapped in a transaction of their own.
		if (!isBeginTransaction)
		{
			mDatebase = getWritableDatebase(mContext, clazz);
		}
		for (T t : ts)
		{
			save(t, true);
		}
		if (!isBeginTransaction)
		{
			mDatebase.close();
		}
		// Returns the element count whatever the individual inserts returned.
		return ts.size();
	}

	/**
	 * 插入 Transaction
	 * 
	 * @param <T>
	 * @param t
	 * @return
	 */
	public <T> long saveInTransaction(T t)
	{
		// Writes to whatever database mDatebase currently holds, so the right one must already be
		// open, for example from a call made with a transactional Selector.
		return save(t, true);
	}

	/**
	 * 删除
	 * 
	 * @param selector
	 * @return
	 */
	public <T> long delete(Selector<T> selector)
	{
		if (selector == null)
		{
			throw new RuntimeException("selector 不能为 null");
		}
		checkBegion(selector);
		// No bound arguments are passed, so any values must be written into the where string
		// itself. The result is the number of rows deleted.
		int ret = mDatebase.delete(selector.tabName, selector.where, null);
		checkEnd(selector);
		return ret;
	}
	
	/**
	 * 替换
	 * @param t
	 * @param selector
	 * @return
	 */
	public <T> long replace(T t,Selector<T> selector)
	{
		if (selector == null)
		{
			throw new RuntimeException("selector 不能为 null");
		}
		checkBegion(selector);
		// Writes all non-null fields of t to the matched rows, so fields that are null keep their
		// stored values.
		int ret = mDatebase.update(selector.tabName, makeValues(selector.clazz, t),
				selector.where, null);

		checkEnd(selector);
		return ret;
	}
	
	/**
	 * 替换
	 * @param t
	 * @param selector
	 * @return
	 */
	public long replace(DBMap t,Selector selector)
	{
		if (selector == null)
		{
			throw new RuntimeException("selector 不能为 null");
		}
		checkBegion(selector);
		
		ContentValues values = new ContentValues();
		// Each map entry becomes one column assignment, and every value is stored as a string.
		for(Map.Entry<String, String> en :t.getDataMap().entrySet())
		{
			values.put(en.getKey(), en.getValue());
		}
		
		int ret = mDatebase.update(selector.tabName, values,
				selector.where, null);

		checkEnd(selector);
		return ret;
	}

	private <T> void checkEnd(Selector<T> selector)
	{
		// A non-transactional selector commits any transaction still open from earlier calls, then
		// closes the handle checkBegion opened.
		if (!selector.isTran)
		{
			endTransaction();
			mDatebase.close();
		}
	}

	/**
	 * Opens the database for the selector's class unless a transaction is running, then starts one
	 * if the selector asks. A second begin while one is running does nothing.
	 */
	private <T> void checkBegion(Selector<T> selector)
	{
		if (!isBeginTransaction)
		{
			mDatebase = getWritableDatebase(mContext, selector.clazz);
		}
		if (selector.isTran)
		{
			beginTransaction();
		}
	}

	/**
	 * Returns false without starting anything when mDatebase is null or closed, as it is after any
	 * non-transactional call. Returns true when a transaction is already running.
	 */
	public boolean beginTransaction()
	{
		boolean ret = true;
		if (!isBeginTransaction)
		{
			if (mDatebase != null && mDatebase.isOpen())
			{
				mDatebase.beginTransaction();
				isBeginTransaction = true;
			}
			else
			{
				ret = false;
			}

		}

		return ret;
	}

	public void endTransaction()
	{
		// Marks the transaction successful before ending it, so its work commits. Does nothing
		// when no transaction is running.
		if (isBeginTransaction && mDatebase != null && mDatebase.isOpen())
		{
			mDatebase.setTransactionSuccessful();
			mDatebase.endTransaction();
			isBeginTransaction = false;
		}

	}

	/**
	 * 查询
	 * 
	 * @param <T>
	 * @param selector
	 * @return
	 */
	public <T> List<T> findAll(Selector<T> selector)
	{
		if (selector == null)
		{
			throw new RuntimeException("selector 不能为 null");
		}
		checkBegion(selector);
		// A null select returns all columns, and limit follows SQLite syntax, for example "0,1"
		// for offset 0 and one row.
		Cursor c = mDatebase.query(selector.tabName, selector.select, selector.where,
				null, selector.groupBy, selector.having, selector.orderBy,
				selector.limit);

		List<T> list = new ArrayList<T>();
		while (c.moveToNext())
		{
			// makeObj returns null when the class cannot be instantiated, and that null is still
			// added to the list.
			T t = makeObj(c, selector.clazz);
			list.add(t);
		}
		c.close();
		checkEnd(selector);
		return list;
	}

	/**
	 * 查询
	 * 
	 * @param <T>
	 * @param selector
	 * @return
	 */
	public <T> T findFirst(Selector<T> selector)
	{
		// Overwrites the selector's limit with "0,1", so the Selector keeps that limit after this
		// call.
		List<T> list = findAll(selector.limit("0,1"));
		return list.size() == 0 ? null : list.get(0);
	}

	/**
	 * 返回DB map
	 * 
	 * @param <T>
	 * @param selector
	 * @return
	 */
	public <T> List<DBMap> findAllForMap(Selector<T> selector)
	{
		if (selector == null)
		{
			throw new RuntimeException("selector 不能为 null");
		}
		checkBegion(selector);
		Cursor c = mDatebase.query(selector.tabName, selector.select, selector.where,
				null, selector.groupBy, selector.having, selector.orderBy, selector.limit);

		List<DBMap> list = new ArrayList<DBMap>();
		while (c.moveToNext())
		{
			DBMap map = new DBMap();
			for (int i = 0; i < c.getColumnCount(); i++)
			{
				String key = c.getColumnName(i);
				// Every column is read as a string whatever its stored type.
				String value = c.getString(i);
				map.add(key, value);
			}
			list.add(map);
		}
		c.close();
		checkEnd(selector);
		return list;
	}

	/**
	 * 查询Map
	 * 
	 * @param <T>
	 * @param selector
	 * @return
	 */
	public <T> DBMap findFirstForMap(Selector<T> selector)
	{
		List<DBMap> list = findAllForMap(selector.limit("0,1"));
		return list.size() == 0 ? null : list.get(0);
	}

	/**
	 * makeobj
	 * 
	 * @param c
	 * @param clazz
	 * @return
	 */
	public <T> T makeObj(Cursor c, Class<T> clazz)
	{
		T t = null;
		try
		{
			// Only fields declared on clazz itself are filled. Result columns without a matching
			// field are ignored, and fields without a column keep their defaults.
			Field[] fields = clazz.getDeclaredFields();
			t = clazz.newInstance();

			for (Field field : fields)
			{
				//如果设置fieldname，则以该name为准
				FieldName fieldName = field.getAnnotation(FieldName.class);
				String dbName;
				if (fieldName == null)
				{
					dbName = field.getName();
				}
				else
				{
					dbName = fieldName.dbName();
				}

				// -1 means the column is not in the result, for example because select left it
				// out.
				int columnIndex = c.getColumnIndex(dbName);
				if (columnIndex != -1)
				{
					// The type is the storage class of this row's value, so the same column can
					// take different branches on different rows.
					int type = c.getType(columnIndex);
					Object value = null;
					switch (type)
					{
					case Cursor.FIELD_TYPE_BLOB:
						value = c.getBlob(columnIndex);
						break;

					case Cursor.FIELD_TYPE_FLOAT:
						value = c.getFloat(columnIndex);
						break;

					case Cursor.FIELD_TYPE_INTEGER:
						// Read as long so values beyond int range, such as timestamps, are kept. An int
						// field takes the int value, since a Long cannot be set on it.
						value = field.getType() == int.class || field.getType() == Integer.class
								? (Object) c.getInt(columnIndex) : c.getLong(columnIndex);
						break;
					// TEXT and NULL values land here, and a NULL gives null from getString.
					default:
						value = c.getString(columnIndex);
						break;
					}
					try
					{
						field.setAccessible(true);
						field.set(t, value);
					}
					catch (Exception e)
					{
						// Fallback for boolean fields. makeValues stores booleans as the text
						// "true" or "false", which Boolean.valueOf parses back; any other mismatch
						// is only logged.
						try
						{
							if (field.getType().getSimpleName().equalsIgnoreCase("boolean"))
							{
								field.set(t, Boolean.valueOf(value.toString()));
							}
							else
							{
								LogUtils.i(clazz.getSimpleName() + " 字段" + field.getName()
									+ " 设置失败:" + " 字段 类型 " + field.getType().getSimpleName()
									+ " 参数: 值 " + value.toString() + "类型 "
									+ value.getClass().getSimpleName());
							}

						}
						catch (Exception ex)
						{
							
						}

					}

				}
			}
		}
		catch (Exception e)
		{

			// Any reflection failure outside the per-field set returns null for the whole row.
			e.printStackTrace();
			return null;
		}

		return t;
	}

	private <T> String getTabName(Class<T> clazz)
	{
		TabName aTabName = clazz.getAnnotation(TabName.class);
		// Uses the same lookup as the Selector constructor, so inserts and queries name the same
		// table.
		return aTabName == null ? clazz.getSimpleName() : aTabName.tabName();
	}

	private <T> ContentValues makeValues(Class<T> clazz, T t)
	{
		ContentValues ret = new ContentValues();

		Field[] fields = clazz.getDeclaredFields();

		for (Field field : fields)
		{
			try
			{
				field.setAccessible(true);
				Object value = field.get(t);
				if (value != null)
				{
					FieldName fieldName = field.getAnnotation(FieldName.class);
					// Each value is stored through toString, so numbers and booleans become text
					// (true becomes "true"). Null fields are omitted, which leaves SQLite defaults
					// or existing values in place.
					ret.put(fieldName == null ? field.getName() : fieldName.dbName(), value.toString());
				}

			}
			catch (Throwable t2)
			{
                t2.printStackTrace();
			}
		}

		return ret;
	}

	private <T> SQLiteDatabase getWritableDatebase(Context context, Class<T> clazz)
	{
		// The database file is named after the table, so each class gets its own database file.
		// The table is built from the class's fields only when that file is first created, so
		// later field changes do not alter it.
		String tabName = getTabName(clazz);

		IFieldFactory f = new ObjectFieldFactory(clazz);

		SQLiteOpenHelper mSqliteHelper = new BasicDatabaseHelper(context, tabName, f);

		return mSqliteHelper.getWritableDatabase();
	}
}
