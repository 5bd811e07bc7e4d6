package com.melrono.app;

import android.os.Bundle;
import android.view.View;

import com.melrono.annotation.Bind;
import com.melrono.annotation.LocalData;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 注入 @Bind 字段与点击方法、@LocalData 字段,FastActivity 与 FastFragment 共用
 */
final class Injector {

    /**
     * @param stop 注入到该类为止(不含)
     * @param root 查找View的根;为null时只注入@LocalData
     * @param data @LocalData数据来源(Intent extras或Fragment arguments),可为null
     */
    static void inject(final Object target, Class<?> stop, View root, Bundle data) {
        try {
            for (Class<?> c = target.getClass(); c != null && c != stop; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    Bind bind = f.getAnnotation(Bind.class);
                    LocalData local = f.getAnnotation(LocalData.class);
                    if (bind == null && local == null) continue;
                    f.setAccessible(true);
                    if (bind != null && root != null) {
                        View v = root.findViewById(bind.value());
                        if (v != null) f.set(target, v);
                    }
                    // 缺少的键保持字段默认值
                    if (local != null && data != null && data.containsKey(local.value()[0]))
                        f.set(target, data.get(local.value()[0]));
                }
                if (root == null) continue;
                for (final Method m : c.getDeclaredMethods()) {
                    Bind bind = m.getAnnotation(Bind.class);
                    if (bind == null) continue;
                    View v = root.findViewById(bind.value());
                    if (v == null) continue;
                    m.setAccessible(true);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            invoke(target, m);
                        }
                    });
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void invoke(Object target, Method m, Object... args) {
        try {
            m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new IllegalStateException("Could not execute " + m.getName(), t);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
