/*
 * Runtime-retained marker for fields and methods that names the data keys and the sources of that
 * data, so it can be read by reflection.
 */
package com.melrono.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入本地数据
 * from:数据来源
 * value:数据键值
 */
@Target({ElementType.FIELD,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface LocalData {

    String[] value();

    // With no explicit from, INTENT_PARENT is the only source.
    GiverType[] from() default {GiverType.INTENT_PARENT};

    enum GiverType{
        INTENT_PARENT,INTENT_CHILD,SP,DATABASE,ASSETS,FILE
    }
}
