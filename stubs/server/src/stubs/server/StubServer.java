package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend (Myapp.URL, setting tuer.server), for WeChat's OAuth token exchange (setting
 * wechat.api: /sns/oauth2/access_token) and for WeChat's pay server, which reports a payment at POST /pay/notify.
 * The JDK's HTTP server on 127.0.0.1, Gson, an in-memory store (Backend) filled from stub-seed.json; the lock maker's
 * cloud routes come from LockCloud. There is no SMS gateway: codes go to the log and to smsCode(). The operator's
 * approval of a ride start is POST /admin/approve (orderId, mobile or ticket) or approveStart().
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final String url;
    final Backend backend;
    private final Map<String, byte[]> images = new HashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-seed.json")) {
            if (in == null) throw new IOException("stub-seed.json is not on the class path");
            backend = new Backend(url, GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class));
        }
        http.createContext("/", this::handle);
        LockCloud.register(http);
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            log("listening on " + s.url);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    /** The root, e.g. "http://127.0.0.1:12345", without a trailing slash. */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code generated for this phone and purpose (login, reg, bind, findpwd), or null. */
    public String smsCode(String phone, String type) {
        synchronized (backend) {
            return backend.smsLog.get(phone + "/" + type);
        }
    }

    /** The operator approves the pending ride start of this order; false when there is none. */
    public boolean approveStart(int orderId) {
        synchronized (backend) {
            return backend.approve(backend.pendingBy("orderId", String.valueOf(orderId))) != null;
        }
    }

    /** The operator approves the pending ride start of the user with this phone; answers its orderId, or -1. */
    public int approveStart(String mobile) {
        synchronized (backend) {
            JsonObject o = backend.approve(backend.pendingBy("mobile", mobile));
            return o == null ? -1 : o.get("orderId").getAsInt();
        }
    }

    /** Same as WeChat's pay server calling POST /pay/notify: completes the pending payment of this prepayid. */
    public boolean payNotify(String prepayid) {
        synchronized (backend) {
            return backend.paid(prepayid);
        }
    }

    /** Moves the server's clock forward (ride time, coupon validity). */
    public void advanceClock(long ms) {
        synchronized (backend) {
            backend.clockOffset += ms;
        }
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    static void log(String s) {
        System.out.println("[stub-server] " + s);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            String p = r.path;
            if (p.startsWith("/img/")) {
                send(ex, 200, "image/png", placeholder(p.substring(5)));
            } else if (p.startsWith("/upload/files/")) {
                byte[] f;
                synchronized (backend) {
                    f = backend.files.get(p.substring(14));
                }
                if (f == null) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, p.endsWith(".png") ? "image/png" : "image/jpeg", f);
            } else if (p.equals("/pay/notify")) {
                boolean ok;
                synchronized (backend) {
                    ok = backend.paid(r.param("prepayid"));
                }
                send(ex, 200, "text/xml", ("<xml><return_code><![CDATA[" + (ok ? "SUCCESS" : "FAIL") + "]]></return_code><return_msg><![CDATA["
                        + (ok ? "OK" : "unknown prepayid") + "]]></return_msg></xml>").getBytes(StandardCharsets.UTF_8));
            } else {
                JsonElement answer;
                synchronized (backend) {
                    answer = p.equals("/sns/oauth2/access_token") ? backend.wechatToken(r) : backend.api(r);
                }
                JsonElement status = answer.getAsJsonObject().get("status");
                send(ex, status != null && status.getAsInt() == 404 ? 404 : 200, "application/json; charset=utf-8", GSON.toJson(Backend.strip(answer)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    GSON.toJson(Backend.obj("status", 500, "msg", "服务器错误", "success", false)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /** A plain placeholder picture: one colour per name, the name written on it. */
    private synchronized byte[] placeholder(String name) throws IOException {
        byte[] b = images.get(name);
        if (b != null) return b;
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, 320, 180);
        try {
            g.setColor(Color.WHITE);
            g.drawString(name.replace(".png", ""), 20, 95);
        } catch (Throwable noFonts) {
            // a machine without fonts keeps the plain colour
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        images.put(name, b = out.toByteArray());
        return b;
    }

    /** Parameters from the query string, x-www-form-urlencoded and multipart/form-data bodies. */
    static final class Req {
        final String path;
        final Map<String, List<String>> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(String path) {
            this.path = path;
        }

        String param(String k) {
            List<String> v = params.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** The first ticket that is neither empty nor "null". */
        String ticket() {
            for (String t : params.getOrDefault("ticket", List.of())) if (!t.isEmpty() && !t.equals("null")) return t;
            return null;
        }

        int intParam(String k) {
            return (int) doubleParam(k);
        }

        double doubleParam(String k) {
            try {
                return Double.parseDouble(param(k).trim());
            } catch (RuntimeException e) {
                return 0;
            }
        }

        void add(String k, String v) {
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req(ex.getRequestURI().getPath());
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(type);
        if (type.startsWith("multipart/") && b.find()) multipart(r, body, b.group(1) != null ? b.group(1) : b.group(2));
        else if (body.length > 0) form(r, new String(body, StandardCharsets.UTF_8));
        return r;
    }

    private static void form(Req r, String q) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e);
            if (!k.isEmpty()) r.add(URLDecoder.decode(k, StandardCharsets.UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), value = part.substring(h + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher n = NAME.matcher(head), f = FILE.matcher(head);
            if (!n.find()) continue;
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (f.find()) {
                r.files.put(n.group(1), bytes);
            } else {
                r.add(n.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
