/*
 * Runtime-retained marker for a stored field; keyPrimary is false unless set to true.
 */
package com.melrono.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库字段,keyPrimary为true时作为主键(见FastDatabase)
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Database {
    boolean keyPrimary() default false;
}
