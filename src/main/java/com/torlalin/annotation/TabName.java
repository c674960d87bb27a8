/*
 * Runtime type annotation that overrides the table name; classes without it use their simple class
 * name in DBManager and Selector.
 */
package com.torlalin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TabName {
	public String tabName(); 
}
