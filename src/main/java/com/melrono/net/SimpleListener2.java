package com.melrono.net;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * 成功时result为T的解析;回复不是成功(status不为200,或无status时success为false,或不能解析为T)时
 * result为null,result2为T2的解析
 */
public abstract class SimpleListener2<T, T2> implements Listener<T, T2, Object> {
    private final Type[] mResultTypes = {Request.typeArgument(getClass(), SimpleListener2.class, 0),
            Request.typeArgument(getClass(), SimpleListener2.class, 1)};

    public abstract void onResponseListener(Request r, T result, T2 result2);

    @Override
    public void onResponseListener(Request r, T result, T2 result2, Object result3) {
        onResponseListener(r, result, result2);
    }

    @Override
    public void onRawData(Request r, byte[] data) {
    }

    @Override
    public void onTranslateJson(Request r, String json) {
    }

    @Override
    public void onErrorListener(Request r, String error) {
        Log.w("SimpleListener2", r + ": " + error);
    }

    Type[] resultTypes() {
        return mResultTypes;
    }

    static boolean isSuccess(String json) {
        JsonElement e = JsonParser.parseString(json);
        if (!e.isJsonObject()) return true;
        JsonObject o = e.getAsJsonObject();
        if (o.has("status")) return o.get("status").getAsInt() == 200;
        return !o.has("success") || o.get("success").getAsBoolean();
    }
}
