package com.melrono.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melrono.BuildConfig;
import com.melrono.annotation.Database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 简单对象存储:每个bean以Gson JSON保存,键为"类名#主键值"(主键为@Database(keyPrimary=true)字段),
 * 同主键的保存会替换旧值。数据在应用重启后仍在;配置的版本变化时清空旧数据。
 */
public class FastDatabase {
    private static final String KEY_VERSION = "db_version";
    private static final Gson GSON = new Gson();
    private static final Config sConfig = new Config();
    private final SharedPreferences mStore;

    private FastDatabase(Context context) {
        mStore = context.getApplicationContext().getSharedPreferences(BuildConfig.DEFAULT_DATA_FILE_NAME, Context.MODE_PRIVATE);
        if (mStore.getInt(KEY_VERSION, -1) != sConfig.mVersion)
            mStore.edit().clear().putInt(KEY_VERSION, sConfig.mVersion).commit();
    }

    public static Config getConfig() {
        return sConfig;
    }

    public static FastDatabase getDefaultInstance(Context context) {
        return new FastDatabase(context);
    }

    /**
     * 插入,或替换主键相同的已存对象
     */
    public void saveOrUpdate(Object bean) {
        mStore.edit().putString(bean.getClass().getName() + "#" + primaryKey(bean), GSON.toJson(bean)).commit();
    }

    /**
     * 该类的一个已存对象,没有时为null
     */
    public <T> T getFirst(Class<T> cls) {
        List<T> all = get(cls);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * 该类的所有已存对象
     */
    public <T> List<T> get(Class<T> cls) {
        List<T> list = new ArrayList<>();
        String prefix = cls.getName() + "#";
        for (Map.Entry<String, ?> e : mStore.getAll().entrySet())
            if (e.getKey().startsWith(prefix)) list.add(GSON.fromJson((String) e.getValue(), cls));
        return list;
    }

    private static String primaryKey(Object bean) {
        for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Database d = f.getAnnotation(Database.class);
                if (d == null || !d.keyPrimary()) continue;
                f.setAccessible(true);
                try {
                    return String.valueOf(f.get(bean));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(bean.getClass().getName() + " has no @Database(keyPrimary = true) field");
    }

    /**
     * 数据库配置
     */
    public static class Config {
        private int mVersion = 1;

        /**
         * 存储结构改变时增加版本,旧数据被清空
         */
        public void setVersion(int version) {
            mVersion = version;
        }
    }
}
