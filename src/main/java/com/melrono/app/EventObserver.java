/*
 * Delivers events by reflection. Subscribers are held through weak references in a list guarded by
 * this object's lock. dispatch copies the live subscribers under the lock, then outside it scans
 * each one's class chain for @Event methods whose single parameter accepts the event, and calls
 * them through Injector. sendEvent runs dispatch at once on the main thread and posts it there
 * otherwise, so handlers run only on the main thread.
 */
package com.melrono.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melrono.annotation.Event;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局事件:事件按其类型交给所有存活订阅者中参数类型匹配的@Event方法,在主线程执行。
 * FastActivity/FastFragment 创建时注册,销毁时注销。
 */
public class EventObserver {
    private static EventObserver sInstance;
    private final List<WeakReference<Object>> mSubscribers = new ArrayList<>();

    public static synchronized EventObserver getInstance() {
        if (sInstance == null) sInstance = new EventObserver();
        return sInstance;
    }

    public synchronized void register(Object subscriber) {
        // Compares by identity, so registering the same object twice keeps one entry and its
        // handlers fire once per event.
        for (WeakReference<Object> r : mSubscribers)
            if (r.get() == subscriber) return;
        mSubscribers.add(new WeakReference<>(subscriber));
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = mSubscribers.size() - 1; i >= 0; i--) {
            Object o = mSubscribers.get(i).get();
            // Also prunes entries whose subscriber has been collected; walking backwards keeps the
            // remaining indexes valid while removing.
            if (o == null || o == subscriber) mSubscribers.remove(i);
        }
    }

    /**
     * 发送事件,不限于ctx;非主线程时转到主线程
     */
    public void sendEvent(Context ctx, final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) dispatch(event);
        else new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dispatch(event);
            }
        });
    }

    private void dispatch(Object event) {
        // Handlers can register or unregister while an event is delivered, because the loop below
        // runs over this copy rather than the shared list.
        List<Object> live = new ArrayList<>();
        synchronized (this) {
            for (WeakReference<Object> r : mSubscribers)
                if (r.get() != null) live.add(r.get());
        }
        for (Object s : live) {
            // Stops at android.* framework classes and Object, so only the app's own classes are
            // scanned; isInstance lets a handler taking a supertype, e.g. Object, receive every
            // event.
            for (Class<?> c = s.getClass(); c != null && !c.getName().startsWith("android.") && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getAnnotation(Event.class) == null || m.getParameterTypes().length != 1
                            || !m.getParameterTypes()[0].isInstance(event)) continue;
                    m.setAccessible(true);
                    Injector.invoke(s, m, event);
                }
            }
        }
    }
}
