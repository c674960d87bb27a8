/*
 * SQLiteOpenHelper fixed at version 1 that creates its table either from a given SQL statement or
 * from column definitions drawn from an IFieldFactory. The factory constructor also uses the
 * database name as the table name. onCreate runs only when the database file is first created, and
 * onUpgrade does nothing.
 */
package com.torlalin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BasicDatabaseHelper extends SQLiteOpenHelper
{
    String mSql;
    String mTableName;
	private IFieldFactory mFieldFactory;
	public BasicDatabaseHelper(Context context, String dbName,IFieldFactory fields)
	{
		super(context, dbName, null, 1);
		mTableName = dbName;
		this.mFieldFactory = fields;
	}
	public BasicDatabaseHelper(Context context, String dbName,String sql)
	{
		super(context, dbName, null, 1);
		this.mSql = sql;
	}

	public void onCreate(SQLiteDatabase db)
	{
		// Built with the SQL constructor: that statement creates the table.
		if (mFieldFactory == null)
		{
			db.execSQL(mSql);
			return;
		}
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE " + mTableName + " ( ");

		while (mFieldFactory.hasNext())
		{
			sql.append(mFieldFactory.nextField());
			sql.append(",");
		}
		// Drops the trailing comma. For example, fields a and b give "CREATE TABLE T ( a text,b
		// text", and then ")" is appended.
		mSql = sql.substring(0, sql.length() - 1);
		db.execSQL(mSql+")");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}
}
