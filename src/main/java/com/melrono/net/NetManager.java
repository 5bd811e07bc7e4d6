package com.melrono.net;

import android.support.v4.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络配置:根地址、全局参数(请求自己的同名参数优先)、全局回调,以及执行请求的线程池
 */
public class NetManager {
    public static final ExecutorService sRequestPool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "melrono-net");
            t.setDaemon(true);
            return t;
        }
    });
    private static NetManager sInstance;
    private String mRoot = "";
    private final Map<String, String> mGlobalParams = new LinkedHashMap<>();
    private GlobalListener mGlobalListener;

    public static synchronized NetManager getInstance() {
        if (sInstance == null) sInstance = new NetManager();
        return sInstance;
    }

    public void setRootAddress(String root) {
        mRoot = root;
    }

    public String getRootAddress() {
        return mRoot;
    }

    /**
     * 同名参数被替换;值为null的参数不发送
     */
    public synchronized void setGlobalParams(Pair<String, String> param) {
        mGlobalParams.put(param.first, param.second);
    }

    synchronized Map<String, String> globalParams() {
        return new LinkedHashMap<>(mGlobalParams);
    }

    public void setGlobalListener(GlobalListener listener) {
        mGlobalListener = listener;
    }

    GlobalListener globalListener() {
        return mGlobalListener;
    }
}
