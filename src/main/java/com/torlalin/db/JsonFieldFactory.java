/*
 * Supplies one text column per key of a JSONObject, in its key order, through an iterator taken at
 * construction.
 */
package com.torlalin.db;

import java.util.Iterator;

import org.json.JSONObject;

public class JsonFieldFactory implements IFieldFactory {

	public JsonFieldFactory(JSONObject json){
		mFields  = json.keys();
	}
	private Iterator<String> mFields;
	@Override
	public boolean hasNext() {

		return mFields.hasNext();
	}

	@Override
	public String nextField() {

		return mFields.next()+ " text" ;
	}

}
