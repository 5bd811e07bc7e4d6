package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the QQ sign-in SDK: login answers onComplete on the main thread with a JSONObject
 * holding an openid and an access_token of its own making (32 hex digits each), kept in the app's
 * preferences per app id like QQ's session, so the same device signs in as the same QQ user.
 */
public class Tencent {
    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences session = context.getSharedPreferences("tencent_" + appId, Context.MODE_PRIVATE);
        if (!session.contains("openid")) {
            session.edit().putString("openid", newId()).putString("access_token", newId()).apply();
        }
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", session.getString("openid", null));
            answer.put("access_token", session.getString("access_token", null));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(answer));
        return 0;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
