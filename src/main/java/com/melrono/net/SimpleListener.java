package com.melrono.net;

import android.util.Log;

import java.lang.reflect.Type;

/**
 * 只关心解析结果的回调,结果类型为类型参数T(Gson解析;String得到原文)
 */
public abstract class SimpleListener<T> implements Listener<T, Object, Object> {
    private final Type mResultType;

    public SimpleListener() {
        mResultType = Request.typeArgument(getClass(), SimpleListener.class, 0);
    }

    /**
     * @param resultType 解析类型,用于类型参数在运行时不可知的子类
     */
    protected SimpleListener(Type resultType) {
        mResultType = resultType;
    }

    public abstract void onResponseListener(Request r, T result);

    @Override
    public void onResponseListener(Request r, T result, Object result2, Object result3) {
        onResponseListener(r, result);
    }

    @Override
    public void onRawData(Request r, byte[] data) {
    }

    @Override
    public void onTranslateJson(Request r, String json) {
    }

    @Override
    public void onErrorListener(Request r, String error) {
        Log.w("SimpleListener", r + ": " + error);
    }

    Type resultType() {
        return mResultType;
    }
}
