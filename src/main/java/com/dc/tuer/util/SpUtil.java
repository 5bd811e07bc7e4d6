/*
 * Persists lists of SortModel in one private preferences file: putList turns a list into a Gson
 * JSON string under a key, getList parses it back and removeKey drops it.
 */
package com.dc.tuer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dc.tuer.bean.SortModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Lists kept as JSON strings in the app's SharedPreferences file.
 */
public class SpUtil {
    private static final String FILE_NAME = "tuer_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public static List<SortModel> getList(Context context, String key) {
        // A null default lets a missing key be told apart from a stored empty list, which parses
        // back to an empty list.
        String json = sp(context).getString(key, null);
        if (json == null) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the element type, so Gson builds SortModel
        // objects rather than generic maps.
        return new Gson().fromJson(json, new TypeToken<List<SortModel>>() {
        }.getType());
    }

    public static void putList(Context context, String key, List<SortModel> list) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // following getList already sees the new string.
        sp(context).edit().putString(key, new Gson().toJson(list)).apply();
    }

    public static void removeKey(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
