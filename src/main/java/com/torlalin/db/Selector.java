/*
 * Fluent holder of query clauses for DBManager. The from method resolves the table name from the
 * class, each setter stores one clause and returns this, and DBManager reads the package-private
 * fields directly. Clause strings go to SQLite unchanged.
 */
package com.torlalin.db;

import com.torlalin.annotation.TabName;

public class Selector<T>
{

	Class<T> clazz;// 类
	String tabName;// 表
	String[] select;//查询
	String where;// where
	String orderBy;
	String limit;
	String groupBy;
	String having;

	/**
	 * When true, DBManager starts a transaction for the call and leaves both the database and the
	 * transaction open afterwards. They close after a later call made with the flag false.
	 */
	boolean isTran;// 事物开始

	public static <T> Selector<T> from(Class<T> clazz)
	{
		if (clazz == null)
		{

			throw new RuntimeException("clazz 不能为 null");
		}
		return new Selector<T>(clazz);
	}

	Selector(Class<T> clazz)
	{
		this.clazz = clazz;

		TabName aTabName = clazz.getAnnotation(TabName.class);

		tabName = aTabName == null ? clazz.getSimpleName() : aTabName.tabName();
	}

	
	public Selector<T> select(String ...strings){
		
		this.select = strings;
		return this;
	}
	String getWhere()
	{
		return where;
	}

	public Selector<T> where(String where)
	{
		this.where = where;
		return this;
	}

	String getOrderBy()
	{
		return orderBy;
	}

	public Selector<T> orderBy(String orderBy)
	{
		this.orderBy = orderBy;
		return this;
	}

	
	String getLimit()
	{
		return limit;
	}

	/**
	 * Passed as SQLite's LIMIT, for example "10", or "0,1" for offset 0 and one row; findFirst
	 * overwrites it.
	 */
	public Selector<T> limit(String limit)
	{
		this.limit = limit;
		return this;
	}

	
	String getGroupBy()
	{
		return groupBy;
	}

	public Selector<T> groupBy(String groupBy)
	{
		this.groupBy = groupBy;
		return this;
	}

	String getHaving()
	{
		return having;
	}

	public Selector<T> having(String having)
	{
		this.having = having;
		return this;
	}

	boolean isTran()
	{
		return isTran;
	}


	public Selector<T> beginTransaction()
	{
		this.isTran = true;
		return this;
	}

	/**
	 * Only clears the flag. DBManager commits the running transaction on the next call made with
	 * this selector.
	 */
	public Selector<T> endTransaction()
	{
		this.isTran = false;
		return this;
	}

}
