/*
 * Turns a class's declared fields into column definitions. Fields without an annotation become
 * text columns named after the field. Fields with FieldName use its column name and type, plus
 * primary-key constraints when isPrimary is set.
 */
package com.torlalin.db;

import com.torlalin.annotation.FieldName;

import java.lang.reflect.Field;

public class ObjectFieldFactory implements IFieldFactory
{

	private int mIndex;
	private Field[] mFields;
	private Class  mClazz;
	public ObjectFieldFactory(Class  clazz){
		this.mClazz = clazz;
		// Static fields are declared fields too, so they also become columns.
		this.mFields = clazz.getDeclaredFields();
		mIndex = 0;
	}
	@Override
	public boolean hasNext()
	{
		return mIndex<mFields.length;
	}

	@Override
	public String nextField()
	{
		Field field  = mFields[mIndex++];

		FieldName fBean = field.getAnnotation(FieldName.class);
		if(fBean==null){
			return field.getName()+" text";
		}else if(fBean.isPrimary()){
			// For example, dbName "id", dbType "integer" gives "id integer primary key not null
			// unique".
			return   fBean.dbName()+" "+fBean.dbType()+" primary key not null unique";
		}

		return fBean.dbName()+" "+fBean.dbType();
		
	}

}
