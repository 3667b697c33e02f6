/*
 * Names the database table for an annotated entity class through value(); runtime retention makes
 * it readable by reflection.
 */
package com.synotra.xingtai.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据表
 *
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface TableName {

	public String value();

}
