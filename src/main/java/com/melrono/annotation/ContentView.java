/*
 * Runtime-retained layout id; FastActivity searches superclasses too, so a subclass inherits its
 * parent's layout.
 */
package com.melrono.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 布局,由FastActivity/FastFragment加载
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    int value();
}
