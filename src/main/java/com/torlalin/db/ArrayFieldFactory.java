/*
 * Supplies column definitions from a fixed list of names, each declared as text, for the CREATE
 * TABLE statement in BasicDatabaseHelper.
 */
package com.torlalin.db;

import java.util.Collection;

public class ArrayFieldFactory implements IFieldFactory {
	
	String[] mFields;
	public ArrayFieldFactory(Collection<String> fields){
		mFields = fields.toArray(new String[fields.size()]);
	}
	public ArrayFieldFactory(String[] fields){
		this.mFields = fields;
	}
	/**
	 * Advances once per nextField call, so the factory can be read only once.
	 */
	int mIndex = 0;
	@Override
	public boolean hasNext() {
		return mIndex<mFields.length;
	}

	@Override
	public String nextField() {
		return mFields[mIndex++]+" text";
	}

}
