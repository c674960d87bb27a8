/*
 * Runtime annotation for fields and types, carrying an int resource id and an isCanClick flag that
 * defaults to false.
 */
package com.torlalin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.FIELD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface InitView {
	public int resId();
    public boolean isCanClick() default false;
}
