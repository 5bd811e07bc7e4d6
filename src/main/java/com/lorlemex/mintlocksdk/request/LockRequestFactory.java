/*
 * Builds the three lock-cloud calls and sends them with HttpURLConnection. The two calls with a
 * body collect fields into an insertion-ordered map, serialize it with JsonUtils and POST it. The
 * state query puts the URL-encoded lock number into the query string and sends a GET. All three go
 * through request, which reads the root from the mintlock.cloud system property on every call, so
 * a changed property takes effect on the next request.
 */
package com.lorlemex.mintlocksdk.request;

import com.lorlemex.mintlocksdk.helper.entity.BleGetBike;
import com.lorlemex.mintlocksdk.util.JsonUtils;
import com.lorlemex.mintlocksdk.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requests to the lock maker's cloud. Each call is synchronous and returns the reply body (a
 * SingleResult as JSON), or null when the cloud can't be reached or answers with an error status.
 * The cloud's root is the system property mintlock.cloud.
 */
public class LockRequestFactory {

    /**
     * Used when mintlock.cloud is unset; request strips one trailing slash from whichever root it
     * ends up with, so "root/" and "root" build the same URL.
     */
    private static final String DEFAULT_CLOUD = "https://cloud.mintlock.example";

    /**
     * Milliseconds, set separately for connecting and for each blocking read, so a slow reply that
     * keeps trickling in can take longer than this in total.
     */
    private static final int TIMEOUT = 10000;

    /* 获取开锁密钥 */
    public static String createEncryptRequest(String phone, BleGetBike bike) {
        // LinkedHashMap keeps these keys in the order they are put.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("Phone", phone);
        body.put("LockNumber", bike.mac);
        body.put("KeySerial", bike.keySerial);
        body.put("Voltage", bike.vol);
        return request("/mintlock/Encrypt", JsonUtils.toJson(body));
    }

    /* 远程开关锁 */
    public static String createRemoteToggleRequest(String phone, String lockNumber, double longitude, double latitude) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("Phone", phone);
        body.put("LockNumber", lockNumber);
        body.put("Longitude", longitude);
        body.put("Latitude", latitude);
        return request("/mintlock/RemoteToggle", JsonUtils.toJson(body));
    }

    /* 远程锁状态（骑行中的行程） */
    public static String createRemoteStateRequest(String lockNumber) {
        try {
            // Encoding keeps a lock number containing spaces or '&' from breaking the query
            // string; the null body is what makes request send a GET.
            return request("/mintlock/RemoteState?LockNumber=" + URLEncoder.encode(lockNumber, "UTF-8"), null);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * POSTs the JSON body, or GETs when it is null.
     */
    private static String request(String path, String json) {
        String root = System.getProperty("mintlock.cloud", DEFAULT_CLOUD);
        if (root.endsWith("/")) {
            root = root.substring(0, root.length() - 1);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(root + path).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (json != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(json.getBytes("UTF-8"));
                out.close();
            }
            // Integer division groups statuses by hundreds: 204/100 is 2 and passes, while 404/100
            // is 4 and 500/100 is 5, which log and return null.
            if (conn.getResponseCode() / 100 != 2) {
                LogUtils.logError("cloud " + path + ": " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The bytes are collected first and decoded as UTF-8 once, after every chunk has
            // arrived, so a multi-byte character split across two 4096-byte reads still decodes
            // correctly.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.logError("cloud " + path + ": " + e);
            return null;
        } finally {
            // Runs on every exit, including the early null return after a bad status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
