/*
 * Wraps Gson for converting between JSON text and Java objects and for reading single top-level
 * fields. Two shared Gson instances, a plain one and an @Expose-only one, are created on first use
 * and then reused, while the date-pattern, pretty-printing and non-escaping builders make a new
 * Gson on every call. The getJson* readers all go through getJsonElement, which parses the whole
 * string each time, and fall back to "", 0 or false for empty input, invalid syntax, a missing key
 * or a JSON null.
 */
package com.lorlemex.mintlocksdk.util;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description:封装的json工具类
 */

public class JsonUtils {

    /**
     * 根据日期格式化
     *
     * @param datePattern 时间转json格式
     *
     * @return json格式
     */
    public static Gson createGsonWithDateFormat(String datePattern) {
        GsonBuilder builder = new GsonBuilder();
        // The pattern is applied to java.util.Date fields when writing and parsing, for example
        // "yyyy-MM-dd".
        builder.setDateFormat(datePattern);
        return builder.create();
    }

    /**
     * 将JSON String 转成指定类型的JavaBean
     *
     * @param <V>
     * @param json  json格式
     * @param clazz 类名
     *
     * @return T
     */
    public static <V> V fromObject(Object json, Class<V> clazz) {
        // Uses json.toString() as the JSON text, so a String or a JsonObject both work.
        return getDefaultGson().fromJson(json.toString(), clazz);
    }

    /**
     * 将JSON String 转成指定类型的JavaBean
     *
     * @param json  json格式
     * @param typeToken 类型
     *
     * @return T
     */
    public static <V> V fromJsonWithToken(String json, TypeToken<V> typeToken) {
        return getDefaultGson().fromJson(json, typeToken.getType());
    }

    /**
     * Json转 V
     *
     * @param json  json格式
     * @param clazz 类名
     *
     * @param <V>
     * @return
     */
    public static <V> V fromJson(String json, Class<V> clazz) {
        return getDefaultGson().fromJson(json, clazz);
    }

    /**
     * Json转 V
     *
     * @param json json格式
     * @param type 类型
     *
     * @param <V>
     * @return
     */
    public static <V> V fromJson(String json, Type type) {
        return getDefaultGson().fromJson(json, type);
    }

    /**
     * 将对象转成JSON String
     *
     * @param <V>
     *
     * @return json字符串
     */
    public static <V> String toJson(V v) {
        return getDefaultGson().toJson(v);
    }

    /**
     * 根据key获取value
     *
     * @param json json格式
     * @param key  key值
     *
     * @return value值
     */
    public static String getJsonString(String json, String key) {
        String value = "";
        if (TextUtils.isEmpty(json)) {
            return value;
        }
        JsonElement jsonElement = getJsonElement(json, key);
        if (jsonElement != null) {
            // A JSON null element prints as "null", so null values keep the default.
            if (!"null".equals(jsonElement.toString()) && !TextUtils.isEmpty(jsonElement.toString())) {
                try {
                    // getAsString fails on objects and arrays, so the catch returns their JSON
                    // text instead: for {"a":{"b":1}} and key "a" the result is {"b":1}.
                    value = jsonElement.getAsString();
                } catch (Exception e) {
                    value = jsonElement.toString();
                }
            }
        }
        return value;
    }

    /**
     * 将List转成JSON String
     *
     * @param <V>
     *
     * @return json字符串
     */
    public static <V> String toJsonFromList(ArrayList<V> list) {
        return getDefaultGson().toJson(list);
    }

    /**
     * 根据key获取value值
     *
     * @param json json格式
     * @param key  key值
     *
     * @return value值
     */
    public static int getJsonInt(String json, String key) {
        int value = 0;
        if (TextUtils.isEmpty(json)) {
            return value;
        }
        JsonElement jsonElement = getJsonElement(json, key);
        if (jsonElement != null) {
            if (!"null".equals(jsonElement.toString()) && !TextUtils.isEmpty(jsonElement.toString())) {
                // Quoted numbers convert too, so {"n":"12"} gives 12; non-numeric text throws
                // NumberFormatException to the caller.
                value = jsonElement.getAsInt();
            }
        }
        return value;
    }

    /**
     * 获取默认的json解析方式
     *
     * @return json
     */
    public static Gson getDefaultGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * 美化json格式
     *
     * @param jsonString json格式
     *
     * @return 解析json
     */
    public static String toPrettyJson(String jsonString) {
        // Parses the text and writes it back out with indentation; invalid JSON throws.
        return new GsonBuilder().setPrettyPrinting().create().toJson(new JsonParser().parse(jsonString));
    }

    /**
     * 根据key获取value的Long
     *
     * @param json json格式
     * @param key  key值
     *
     * @return value值
     */
    public static long getJsonLong(String json, String key) {
        long value = 0;
        if (TextUtils.isEmpty(json)) {
            return value;
        }
        JsonElement jsonElement = getJsonElement(json, key);
        if (jsonElement != null) {
            if (!"null".equals(jsonElement.toString()) && !TextUtils.isEmpty(jsonElement.toString())) {
                // As in getJsonInt, quoted numbers convert and non-numeric text throws.
                value = jsonElement.getAsLong();
            }
        }
        return value;
    }

    public static Gson getExposeGson() {
        if (exposeGson == null) {
            // Only fields annotated with @Expose are written or read by this instance.
            exposeGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }
        return exposeGson;
    }

    /**
     * json转map集合
     *
     * @param json json格式
     *
     * @return map集合
     */
    public static Map<String, String> jsonToStringMap(String json) {
        // Throws when the text isn't a JSON object; values then go through toStringMap.
        JsonObject jsonObject = parseObject(json);
        return toStringMap(jsonObject);
    }

    /**
     * 根据key获取value值的double
     *
     * @param json json格式
     * @param key  key值
     *
     * @return double值
     */
    public static double getJsonDouble(String json, String key) {
        double value = 0;
        if (TextUtils.isEmpty(json)) {
            return value;
        }
        JsonElement jsonElement = getJsonElement(json, key);
        if (jsonElement != null) {
            if (!"null".equals(jsonElement.toString()) && !TextUtils.isEmpty(jsonElement.toString())) {
                value = jsonElement.getAsDouble();
            }
        }
        return value;
    }

    /**
     * JsonArray 转 List<String>
     */
    public static List<String> toStringList(JsonArray jsonArray) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            // String.valueOf gives each element's JSON text, so string items keep their quotes:
            // ["a",1] becomes "\"a\"" and "1".
            result.add(String.valueOf(jsonArray.get(i)));
        }
        return result;
    }

    // JsonObject to Map<String,String>

    public static Map<String, String> toStringMap(JsonObject jsonObject) {
        Map<String, String> result = new ArrayMap<>();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            // Same JSON-text rule as toStringList: {"k":"v"} maps k to "\"v\"", and a nested
            // object becomes its JSON text.
            result.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return result;
    }

    public static JsonObject parseObject(final String jsonString) {
        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(jsonString);
        // Throws IllegalStateException when the top-level value isn't an object, such as an array.
        return jsonElement.getAsJsonObject();
    }

    /**
     * @param jsonString json格式
     *
     * @return true 成功
     */
    public static boolean isValidJsonObject(String jsonString) {
        try {
            JsonParser parser = new JsonParser();
            JsonElement e = parser.parse(jsonString);
            // Called only for its exception: "{}" returns true, while "[]" or malformed text
            // returns false.
            e.getAsJsonObject();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 根据key获取boolean类型的数据
     *
     * @param json json格式
     * @param key  key值
     *
     * @return boolean值
     */
    public static boolean getJsonBoolean(String json, String key) {
        boolean value = false;
        if (TextUtils.isEmpty(json)) {
            return value;
        }
        JsonElement jsonElement = getJsonElement(json, key);
        if (jsonElement != null) {
            if (!"null".equals(jsonElement.toString()) && !TextUtils.isEmpty(jsonElement.toString())) {
                // Gson reads non-boolean primitives through Boolean.parseBoolean, so the string
                // "TRUE" gives true and the number 1 gives false.
                value = jsonElement.getAsBoolean();
            }
        }
        return value;
    }

    private static JsonElement getJsonElement(String json, String key) {
        JsonParser parser = new JsonParser();
        JsonElement jsonElement = null;
        try {
            // Only syntax errors are caught here, giving null; valid JSON whose top level isn't an
            // object throws from getAsJsonObject, and a missing key gives null.
            jsonElement = parser.parse(json);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return jsonElement;
        }
        return jsonElement.getAsJsonObject()
                .get(key);
    }

    /**
     * Default instance shared by all callers, created on the first getDefaultGson call.
     */
    private static Gson gson;

    /**
     * Created on the first getExposeGson call and then reused.
     */
    private static Gson exposeGson;

    public Gson createNonHtmlEscapeGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        return builder.create();
    }
}
