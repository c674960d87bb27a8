/*
 * Runtime field annotation giving a field's database column name, its SQL type (text by default)
 * and a primary-key flag.
 */
package com.torlalin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldName {
	public String dbName();
	public String dbType() default "text";
	public boolean isPrimary()default false;

}
