package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the lock maker's cloud (setting mintlock.cloud): its routes on the stub server. Answers are
 * SingleResult JSON (IsSuccess, ResObject, Message, MsgCode).
 * - POST /mintlock/Encrypt {Phone, LockNumber, KeySerial}: a one-time opening key for the lock: EncryptionKey (nonce),
 *   TimesStamp (ms), EncryptionInfo = sign(lock key, number, seconds, nonce), which the lock checks with its own key.
 * - POST /mintlock/RemoteToggle {Phone, LockNumber, Longitude, Latitude}: opens the lock remotely (starts a travel), or
 *   closes it when the same phone's travel is running; refused while another phone rides it.
 * - GET /mintlock/RemoteState?LockNumber=: the running travel (TravelEntity), or IsSuccess false when the lock is closed.
 * Each lock's key comes from the maker's key and the lock number (keyOf), as the locks are programmed at the factory.
 */
public class LockCloud {
    private static final String MAKER_KEY = "mintlock-factory-key";
    private static final Gson GSON = new Gson();
    private final Map<String, Map<String, Object>> travels = new HashMap<>();
    private final Random random = new Random();

    /** Adds the cloud's routes to the stub server. */
    public static void register(HttpServer server) {
        LockCloud cloud = new LockCloud();
        server.createContext("/mintlock/", cloud::handle);
    }

    /** The key programmed into the lock with this number. */
    public static String keyOf(String number) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((MAKER_KEY + number).getBytes(StandardCharsets.UTF_8));
            return hex(d).substring(0, 32);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The opening proof for a lock: 8 bytes (16 hex digits) of HMAC-SHA256 over number, time (s) and nonce. */
    public static String sign(String key, String number, long seconds, int nonce) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal((number + ":" + seconds + ":" + nonce).getBytes(StandardCharsets.UTF_8))).substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, Object> answer;
        try {
            synchronized (this) {
                if (path.endsWith("/RemoteState")) {
                    answer = state(query(ex.getRequestURI().getRawQuery()).get("LockNumber"));
                } else {
                    JsonObject in = GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                    if (in == null) in = new JsonObject();
                    answer = path.endsWith("/Encrypt") ? encrypt(in) : path.endsWith("/RemoteToggle") ? toggle(in) : null;
                }
            }
        } catch (RuntimeException e) {
            answer = result(false, null, "请求格式错误", 400);
        }
        byte[] body = answer == null ? "{}".getBytes() : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String q) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static String text(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
    }

    private static Map<String, Object> result(boolean ok, Object res, String message, int code) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ResObject", res);
        r.put("Message", message);
        r.put("MsgCode", code);
        r.put("IsSuccess", ok);
        return r;
    }

    private Map<String, Object> encrypt(JsonObject in) {
        String number = text(in, "LockNumber");
        if (number.isEmpty() || text(in, "Phone").isEmpty()) return result(false, null, "锁号或手机号为空", 1001);
        long ms = System.currentTimeMillis();
        int nonce = random.nextInt(Integer.MAX_VALUE);
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("EncryptionKey", nonce);
        key.put("EncryptionInfo", sign(keyOf(number), number, ms / 1000, nonce));
        key.put("TimesStamp", String.valueOf(ms));
        return result(true, key, "成功", 0);
    }

    private Map<String, Object> toggle(JsonObject in) {
        String number = text(in, "LockNumber"), phone = text(in, "Phone");
        if (number.isEmpty() || phone.isEmpty()) return result(false, null, "锁号或手机号为空", 1001);
        Map<String, Object> travel = travels.get(number);
        String user = UUID.nameUUIDFromBytes(phone.getBytes(StandardCharsets.UTF_8)).toString();
        if (travel != null && !user.equals(travel.get("UserInfoGuid"))) return result(false, null, "车辆使用中", 1002);
        double lng = in.has("Longitude") ? in.get("Longitude").getAsDouble() : 0, lat = in.has("Latitude") ? in.get("Latitude").getAsDouble() : 0;
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if (travel != null) {
            travels.remove(number);
        } else {
            travel = new LinkedHashMap<>();
            travel.put("MyTravelGuid", UUID.randomUUID().toString());
            travel.put("TradeNo", "T" + System.currentTimeMillis());
            travel.put("UserInfoGuid", user);
            travel.put("LockNumber", number);
            travel.put("LockGuid", UUID.nameUUIDFromBytes(number.getBytes(StandardCharsets.UTF_8)).toString());
            travel.put("StartLongitude", lng);
            travel.put("StartLatitude", lat);
            travel.put("StartTime", now);
            travel.put("CyclingMode", 1);
            travel.put("CreateTime", now);
            travel.put("IsDeleted", false);
            travel.put("Status", 1);
            travels.put(number, travel);
        }
        Map<String, Object> toggled = new LinkedHashMap<>();
        toggled.put("LockNumber", number);
        toggled.put("UserInfoGuid", user);
        toggled.put("Longitude", lng);
        toggled.put("Latitude", lat);
        return result(true, toggled, "成功", 0);
    }

    private Map<String, Object> state(String number) {
        Map<String, Object> travel = number == null ? null : travels.get(number);
        return travel == null ? result(false, null, "无骑行中的行程", 1003) : result(true, travel, "成功", 0);
    }
}
