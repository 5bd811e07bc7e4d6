/*
 * Runtime retention lets reflection find it; value is the View id that a field receives, or whose
 * clicks a method handles.
 */
package com.melrono.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定视图
 * 字段:赋值为该id的View; 方法:无参方法作为该id的View的点击事件
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Bind {
    int value();
}
