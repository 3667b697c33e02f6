/*
 * Marks an entity field with the database column name in value(); runtime retention lets
 * reflection read it.
 */
package com.synotra.xingtai.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
/**
 * 数据库列
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	
	public String value(); //值
}
