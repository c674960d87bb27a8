/*
 * Single-pass source of column definitions such as "name text", read by
 * BasicDatabaseHelper.onCreate.
 */
package com.torlalin.db;

public abstract interface IFieldFactory
{
	public boolean hasNext();

	public String nextField();
}
