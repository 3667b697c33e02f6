/*
 * Flags an entity field as the identifier column, with autoincrement telling whether the database
 * assigns its value; kept at runtime for reflection.
 */
package com.synotra.xingtai.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自增列
 *
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ID {

	public boolean autoincrement();

}
