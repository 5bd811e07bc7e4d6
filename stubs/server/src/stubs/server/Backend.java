/*
 * Holds every table of the seeded app backend in memory and answers each API path through route,
 * wrapping results in a status/msg/success/data envelope; any Err a handler throws becomes a
 * failed envelope, with empty list data for list paths. A login maps a random ticket to a uid, and
 * handlers that need a user look the request's ticket up in that map. Rides pass through order
 * states 0 (awaiting approve), 1 (running, charged by fee) and 2 (ended), and unpaid ones are
 * settled through prepay and then paid. All new ids come from one shared counter, and store-only
 * keys start with "_" so strip can drop them. Sent codes, payments and operator approvals stay
 * inside this process and are only reported through StubServer.log.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Stands in for the app backend's store and rules (see StubServer); callers hold its monitor. */
final class Backend {
    private static final Set<String> LISTS = Set.of("/bbs_article/list", "/bbs_comment/list", "/user_bbs/myArticle", "/user_bbs/myComment",
            "/road/list", "/user_collect/list", "/order/bicycleList", "/user_coupon/list");
    private static final String WX_APPID = "wx00000000tuer000", WX_SECRET = "tuer-wechat-secret", WX_MCH = "1900000109", WX_KEY = "stubpaykey0000000000000000000000";
    private final String base, city;
    private final JsonObject ride;
    private final SecureRandom rnd = new SecureRandom();
    long clockOffset;
    private int nextId = 1000;
    private final List<JsonObject> users = new ArrayList<>(), spots = new ArrayList<>(), points = new ArrayList<>(), bikes = new ArrayList<>(),
            banners = new ArrayList<>(), articles = new ArrayList<>(), roads = new ArrayList<>(), categories = new ArrayList<>(),
            coupons = new ArrayList<>(), userCoupons = new ArrayList<>(), orders = new ArrayList<>(), comments = new ArrayList<>();
    private final Map<String, Integer> tickets = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>(), verify = new HashMap<>(), wxTokens = new HashMap<>();
    final Map<String, String> smsLog = new HashMap<>();
    private final Map<String, JsonObject> payments = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** "uid:roadId" likes and "uid:type:typeId" collections. */
    private final Set<String> ups = new LinkedHashSet<>(), collects = new LinkedHashSet<>();

    @SuppressWarnings("unchecked")
    Backend(String base, JsonObject seed) {
        this.base = base;
        seed = absolute(seed).getAsJsonObject();
        ride = seed.getAsJsonObject("ride");
        city = seed.getAsJsonObject("city").get("name").getAsString();
        Object[] tables = {"spots", spots, "points", points, "bikes", bikes, "banners", banners, "articles", articles, "roads", roads,
                "categories", categories, "coupons", coupons};
        for (int i = 0; i < tables.length; i += 2)
            for (JsonElement e : seed.getAsJsonArray((String) tables[i])) ((List<JsonObject>) tables[i + 1]).add(e.getAsJsonObject());
    }

    /** Seed picture paths ("/img/...") become addresses on this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(absolute(m.getValue()));
        if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, absolute(e.getAsJsonArray().get(i)));
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/img/")) return new com.google.gson.JsonPrimitive(base + e.getAsString());
        return e;
    }

    // ---- JSON and envelope helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) a.add((JsonElement) x);
            o.add(k, a);
        }
        else o.addProperty(k, v == null ? null : v.toString());
    }

    static int intOf(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static String stringOf(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A copy without the store's own keys (those starting with "_"). */
    static JsonElement strip(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) if (!m.getKey().startsWith("_")) o.add(m.getKey(), strip(m.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(strip(x));
            return a;
        }
        return e;
    }

    static final class Err extends RuntimeException {
        final int status;
        final JsonElement data;

        Err(int status, String msg, JsonElement data) {
            super(msg);
            this.status = status;
            this.data = data;
        }
    }

    private static Err err(String msg) {
        return new Err(-1, msg, null);
    }

    private static JsonObject ok(String msg, Object data) {
        JsonObject o = obj("status", 200, "msg", msg, "success", true);
        put(o, "data", data);
        return o;
    }

    private static JsonObject page(List<JsonObject> all, StubServer.Req r) {
        int page = Math.max(1, r.intParam("page")), size = r.intParam("pageSize") > 0 ? Math.min(r.intParam("pageSize"), 100) : 10;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(all.get(i));
        return obj("list", list, "total", all.size(), "page", page, "pageSize", size);
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private String time(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(ms));
    }

    private String token() {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String hash(String algo, String s) {
        try {
            StringBuilder h = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algo).digest(s.getBytes(StandardCharsets.UTF_8))) h.append(String.format("%02x", x));
            return h.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2)
                + Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lng2 - lng1) * p / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static JsonObject find(List<JsonObject> list, String key, Object value) {
        for (JsonObject o : list) if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(String.valueOf(value))) return o;
        return null;
    }

    private static List<JsonObject> where(List<JsonObject> list, Predicate<JsonObject> p) {
        return list.stream().filter(p).collect(Collectors.toList());
    }

    private static <T> List<T> newestFirst(List<T> l) {
        List<T> c = new ArrayList<>(l);
        java.util.Collections.reverse(c);
        return c;
    }

    private static JsonArray split(String s) {
        JsonArray a = new JsonArray();
        if (s != null) for (String x : s.split(";")) if (!x.trim().isEmpty()) a.add(x.trim());
        return a;
    }

    private static String html(String text) {
        return "<p>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>") + "</p>";
    }

    // ---- routes ----

    JsonObject api(StubServer.Req r) {
        try {
            return route(r);
        } catch (Err e) {
            JsonObject o = obj("status", e.status, "msg", e.getMessage(), "success", false);
            JsonElement data = e.data != null ? e.data : LISTS.contains(r.path) ? obj("list", new JsonArray(), "total", 0, "page", 1, "pageSize", 10)
                    : r.path.equals("/point/list") ? new JsonArray() : null;
            if (data != null) o.add("data", data);
            return o;
        }
    }

    private JsonObject route(StubServer.Req r) {
        switch (r.path) {
            // account
            case "/user/getMobileCode": return mobileCode(r);
            case "/user/login": return passwordLogin(r);
            case "/user/mobileCodeLogin": return codeLogin(r);
            case "/user/register": return register(r);
            case "/user/findPassword": return findPassword(r);
            case "/oauth/login": return oauth(r);
            case "/user/bindAccount": return bindAccount(r);
            case "/user/bindNewAccount": return bindNewAccount(r);
            case "/user/setting": return setting(r);
            case "/user/info": return ok("成功", userOut(user(r), r.ticket()));
            // home
            case "/index/index": return index(r);
            case "/spot/info": return ok("成功", known(find(spots, "spotId", r.intParam("spotId")), "景点不存在"));
            case "/point/list": return pointList(r);
            // ride and pay
            case "/bicycle/scan": return ok("成功", bikeOut(known(find(bikes, "no", r.param("no")), "车辆不存在，请重新扫码")));
            case "/bicycle/start": return start(r);
            case "/bicycle/order": return runningOrder(r);
            case "/bicycle/end": return end(r);
            case "/order/deposit": return deposit(r);
            case "/order/bicycle": return payOrder(r);
            case "/order/bicycleList": return orderList(r);
            case "/user_coupon/list": return couponList(r);
            case "/admin/approve": return adminApprove(r);
            // road books
            case "/road/list": return roadList(r);
            case "/road/info": return ok("成功", roadOut(known(find(roads, "roadId", r.intParam("roadId")), "路书不存在"), viewer(r)));
            case "/road/edit": return roadEdit(r);
            case "/road/up": case "/road/unup": return roadUp(r, r.path.equals("/road/up"));
            case "/road/delete": return roadDelete(r);
            case "/user_collect/add": case "/user_collect/remove": return collect(r, r.path.endsWith("add"));
            case "/user_collect/list": return collectList(r);
            // forum
            case "/bbs_category/list": return ok("成功", categories);
            case "/bbs_article/list": return articleList(r);
            case "/bbs_article/info": return ok("成功", articleOut(article(r)));
            case "/bbs_article/view": return view(r);
            case "/bbs_article/add": return articleAdd(r);
            case "/bbs_comment/list": return commentList(r);
            case "/bbs_comment/add": return commentAdd(r);
            case "/user_bbs/myArticle": return myArticles(r);
            case "/user_bbs/myComment": return myComments(r);
            // uploads
            case "/upload/image": return uploadImage(r);
            case "/upload/base64": return uploadBase64(r);
            default: throw new Err(404, "接口不存在：" + r.path, null);
        }
    }

    private static JsonObject known(JsonObject o, String msg) {
        if (o == null) throw err(msg);
        return o;
    }

    // ---- account ----

    private JsonObject user(StubServer.Req r) {
        Integer uid = tickets.get(r.ticket());
        if (uid == null) throw new Err(1001, "请先登录", null);
        return find(users, "uid", uid);
    }

    /** The caller's uid, or 0 when not logged in. */
    private int viewer(StubServer.Req r) {
        Integer uid = tickets.get(r.ticket());
        return uid == null ? 0 : uid;
    }

    private JsonObject userOut(JsonObject u, String ticket) {
        JsonObject c = u.deepCopy();
        c.addProperty("ticket", ticket);
        c.add("map", c.deepCopy());
        return c;
    }

    private JsonObject login(JsonObject u, String msg) {
        String t = token();
        tickets.put(t, intOf(u, "uid"));
        return ok(msg, userOut(u, t));
    }

    private static boolean phone(String m) {
        return m != null && m.matches("1\\d{10}");
    }

    private static String password(StubServer.Req r) {
        String p = r.param("password");
        if (p == null || p.length() < 6) throw err("密码至少6位");
        return p;
    }

    private JsonObject newUser(String mobile, String pwd) {
        int uid = ++nextId;
        JsonObject u = obj("uid", uid, "mobile", mobile, "nickname", "途尔用户" + mobile.substring(7), "avatar", base + "/img/avatar.png",
                "sex", 0, "status", 1, "points", "0", "deposit_money", 0, "is_deposit", 0, "add_time", time(now()), "email", "", "birthday", "",
                "city", city, "_pwd", pwd, "_third", new JsonArray());
        users.add(u);
        long s = now() / 1000;
        for (JsonObject c : coupons)
            userCoupons.add(obj("userCouponId", ++nextId, "_uid", uid, "type", intOf(c, "type"), "category", intOf(c, "category"), "name", stringOf(c, "name"),
                    "price", intOf(c, "price"), "minPrice", intOf(c, "minPrice"), "sTime", s, "eTime", s + intOf(c, "days") * 86400L, "status", 0));
        return u;
    }

    /** Checks and uses up the code last sent for this phone and purpose. */
    private void useCode(String mobile, String type, String code) {
        if (code == null || code.isEmpty()) throw err("请输入验证码");
        if (!code.equals(sms.get(mobile + "/" + type))) throw err("验证码错误");
        sms.remove(mobile + "/" + type);
    }

    private JsonObject mobileCode(StubServer.Req r) {
        String m = r.param("mobile"), t = String.valueOf(r.param("type"));
        if (!phone(m)) throw err("请输入正确的手机号");
        if (!List.of("login", "reg", "bind", "findpwd").contains(t)) throw err("验证码类型错误");
        boolean known = find(users, "mobile", m) != null;
        if (t.equals("reg") && known) throw err("该手机号已注册");
        if (!t.equals("reg") && !known) throw err("该手机号未注册");
        String code = String.format("%06d", rnd.nextInt(1000000));
        sms.put(m + "/" + t, code);
        smsLog.put(m + "/" + t, code);
        StubServer.log("SMS to " + m + " (" + t + "): " + code);
        return ok("验证码已发送", new JsonArray());
    }

    private JsonObject passwordLogin(StubServer.Req r) {
        JsonObject u = known(find(users, "mobile", r.param("username")), "该手机号未注册");
        if (!stringOf(u, "_pwd").equals(r.param("password"))) throw err("密码错误");
        return login(u, "登录成功");
    }

    private JsonObject codeLogin(StubServer.Req r) {
        String m = r.param("mobile");
        JsonObject u = known(phone(m) ? find(users, "mobile", m) : null, phone(m) ? "该手机号未注册" : "请先获取验证码");
        useCode(m, "login", r.param("code"));
        return login(u, "登录成功");
    }

    private JsonObject register(StubServer.Req r) {
        String m = r.param("mobile");
        if (!phone(m)) throw err("请输入正确的手机号");
        if (find(users, "mobile", m) != null) throw err("该手机号已注册");
        String p = password(r);
        useCode(m, "reg", r.param("code"));
        return login(newUser(m, p), "注册成功");
    }

    private JsonObject findPassword(StubServer.Req r) {
        String m = r.param("mobile");
        JsonObject u = known(phone(m) ? find(users, "mobile", m) : null, "该手机号未注册");
        String p = password(r);
        useCode(m, "findpwd", r.param("code"));
        u.addProperty("_pwd", p);
        return ok("密码重置成功", new JsonArray());
    }

    private JsonObject byThird(String id) {
        for (JsonObject u : users) if (u.getAsJsonArray("_third").contains(new com.google.gson.JsonPrimitive(id))) return u;
        return null;
    }

    /** WeChat: openid with an access_token this server handed out for it. QQ sends only its access_token. */
    private JsonObject oauth(StubServer.Req r) {
        String type = r.param("type"), at = r.param("access_token"), third;
        if ("weixin".equals(type)) {
            String openid = r.param("openid");
            if (openid == null || at == null || !openid.equals(wxTokens.get(at))) throw err("微信授权失败，请重试");
            third = "weixin:" + openid;
        } else if ("qq".equals(type)) {
            if (at == null || at.isEmpty()) throw err("QQ授权失败，请重试");
            // QQ accounts are keyed by the access_token, which stays fixed here only because the
            // Tencent SDK stub keeps one token per device; QQ itself renews its tokens while the
            // openid stays the same.
            third = "qq:" + at;
        } else {
            throw err("不支持的登录方式");
        }
        JsonObject u = byThird(third);
        if (u != null) return login(u, "登录成功");
        String vt = token();
        verify.put(vt, third);
        throw new Err(1003, "请绑定手机号", obj("verify_token", vt));
    }

    private String third(StubServer.Req r) {
        String t = verify.get(String.valueOf(r.param("verify_token")));
        if (t == null) throw err("授权已失效，请重新登录");
        return t;
    }

    private JsonObject bindAccount(StubServer.Req r) {
        String t = third(r), m = r.param("mobile");
        JsonObject u = known(phone(m) ? find(users, "mobile", m) : null, "该手机号未注册");
        useCode(m, "bind", r.param("code"));
        u.getAsJsonArray("_third").add(t);
        verify.remove(r.param("verify_token"));
        return login(u, "绑定成功");
    }

    private JsonObject bindNewAccount(StubServer.Req r) {
        String t = third(r), m = r.param("mobile");
        if (!phone(m)) throw err("请输入正确的手机号");
        if (find(users, "mobile", m) != null) throw err("该手机号已注册");
        String p = password(r);
        useCode(m, "reg", r.param("code"));
        JsonObject u = newUser(m, p);
        u.getAsJsonArray("_third").add(t);
        verify.remove(r.param("verify_token"));
        return login(u, "注册成功");
    }

    private JsonObject setting(StubServer.Req r) {
        JsonObject u = user(r);
        String n = r.param("nickname"), a = r.param("avatar");
        if (n == null && a == null && r.param("sex") == null) throw err("没有要修改的内容");
        if (n != null && (n.trim().isEmpty() || n.trim().length() > 20)) throw err("昵称为1到20个字");
        if (r.param("sex") != null && (r.intParam("sex") < 0 || r.intParam("sex") > 2)) throw err("性别不正确");
        if (n != null) u.addProperty("nickname", n.trim());
        if (a != null && !a.isEmpty()) u.addProperty("avatar", a);
        if (r.param("sex") != null) u.addProperty("sex", r.intParam("sex"));
        return ok("修改成功", null);
    }

    /** WeChat's token exchange for the app's registered appid/secret: the same code always gives the same openid. */
    JsonObject wechatToken(StubServer.Req r) {
        String code = r.param("code");
        if (!WX_APPID.equals(r.param("appid"))) return obj("errcode", 40013, "errmsg", "invalid appid");
        if (!WX_SECRET.equals(r.param("secret"))) return obj("errcode", 40125, "errmsg", "invalid appsecret");
        if (!"authorization_code".equals(r.param("grant_type"))) return obj("errcode", 40002, "errmsg", "invalid grant_type");
        if (code == null || code.isEmpty()) return obj("errcode", 41008, "errmsg", "missing code");
        if (!code.matches("[A-Za-z0-9_-]{1,64}")) return obj("errcode", 40029, "errmsg", "invalid code");
        // Unlike WeChat, where a code is good for one exchange and the openid belongs to the
        // signed-in user, this accepts any well-formed code again and derives the openid from the
        // code's SHA-256 hex.
        String h = hash("SHA-256", code), openid = "o" + h.substring(0, 27), at = token();
        wxTokens.put(at, openid);
        return obj("access_token", at, "expires_in", 7200, "refresh_token", token(), "openid", openid, "scope", "snsapi_userinfo",
                "unionid", "u" + h.substring(27, 54));
    }

    // ---- home ----

    private JsonObject index(StubServer.Req r) {
        String name = (r.param("city") == null || r.param("city").isEmpty() ? city : r.param("city")).replaceAll("市$", "");
        JsonArray road = new JsonArray(), article = new JsonArray();
        for (JsonObject o : where(roads, x -> intOf(x, "isRecommend") == 1)) if (road.size() < 6) road.add(roadOut(o, viewer(r)));
        // the app's travel-diary row shows imageList[0], so only articles with pictures
        for (JsonObject o : newestFirst(articles)) if (article.size() < 6 && o.getAsJsonArray("imageList").size() > 0) article.add(articleOut(o));
        JsonArray spotOut = new JsonArray();
        for (JsonObject s : where(spots, x -> stringOf(x, "city").replaceAll("市$", "").equals(name))) {
            JsonObject o = s.deepCopy();
            o.remove("content");
            spotOut.add(o);
        }
        JsonArray banner = new JsonArray();
        banners.forEach(banner::add);
        return ok("成功", obj("banner", banner, "spot", spotOut, "road", road, "article", article));
    }

    private JsonObject pointOut(JsonObject p) {
        return p == null ? obj("pointId", 0, "name", "未知停车点", "lat", 0, "lng", 0, "distance", "") : p.deepCopy();
    }

    private JsonObject pointList(StubServer.Req r) {
        double lat = r.doubleParam("lat"), lng = r.doubleParam("lng");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : points) {
            double m = metres(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
            l.add(obj("pointId", intOf(p, "pointId"), "name", stringOf(p, "name"), "lat", p.get("lat"), "lng", p.get("lng"),
                    "distance", m < 1000 ? Math.round(m) + "m" : BigDecimal.valueOf(m / 1000).setScale(1, RoundingMode.HALF_UP) + "km", "_m", m));
        }
        l.sort(Comparator.comparingDouble(p -> p.get("_m").getAsDouble()));
        return ok("成功", l);
    }

    // ---- ride and pay ----

    private JsonObject bikeOut(JsonObject b) {
        JsonObject c = b.deepCopy(), p = find(points, "pointId", intOf(b, "pointId"));
        c.addProperty("statusName", new String[]{"空闲", "待审核", "骑行中"}[intOf(b, "status")]);
        c.add("pointInfo", p == null ? obj("name", "", "lng", 0, "lat", 0) : obj("name", stringOf(p, "name"), "lng", p.get("lng"), "lat", p.get("lat")));
        return c;
    }

    /** Free up to ride.freeMinutes, then the bike's price per started ride.unitMinutes. */
    private int fee(long useMs, JsonObject bike) {
        if (useMs <= intOf(ride, "freeMinutes") * 60000L) return 0;
        long unit = intOf(ride, "unitMinutes") * 60000L;
        return (int) Math.round(Math.ceil(useMs / (double) unit) * Double.parseDouble(stringOf(bike, "price")));
    }

    private JsonObject orderOut(JsonObject o) {
        JsonObject c = o.deepCopy(), bike = find(bikes, "bicycleId", intOf(o, "bicycleId"));
        if (intOf(o, "orderStatus") == 1) {
            long use = now() - o.get("_start").getAsLong();
            c.addProperty("useTime", use);
            c.addProperty("payMoney", fee(use, bike));
        }
        c.add("bicycleInfo", bikeOut(bike));
        return c;
    }

    private List<JsonObject> ordersOf(int uid, int status) {
        return where(orders, o -> intOf(o, "_uid") == uid && (status < 0 || intOf(o, "orderStatus") == status));
    }

    private JsonObject start(StubServer.Req r) {
        JsonObject u = user(r);
        int uid = intOf(u, "uid");
        if (intOf(u, "is_deposit") != 1) throw new Err(2001, "您还没充值押金哦", null);
        if (!ordersOf(uid, 1).isEmpty()) throw new Err(2002, "您有正在骑行的订单", null);
        if (!ordersOf(uid, 0).isEmpty()) return ok("请等待管理员审核开锁", obj("orderId", intOf(ordersOf(uid, 0).get(0), "orderId")));
        if (!where(ordersOf(uid, 2), o -> intOf(o, "payStatus") == 0).isEmpty()) throw err("您有未支付的订单，请先支付");
        JsonObject b = known(find(bikes, "no", r.param("no")), "车辆不存在，请重新扫码");
        if (intOf(b, "status") != 0) throw err("该车辆正在使用中");
        int id = ++nextId;
        JsonObject o = obj("orderId", id, "orderNo", "TR" + time(now()).replaceAll("\\D", "") + id, "title", "途尔电单车骑行", "tel", "13800000000",
                "_uid", uid, "bicycleId", intOf(b, "bicycleId"), "no", stringOf(b, "no"), "orderStatus", 0, "payStatus", 0, "payMoney", 0, "useTime", 0,
                "userCouponId", 0, "addTime", time(now()), "startTime", "", "endTime", "", "fromPoint", pointOut(find(points, "pointId", intOf(b, "pointId"))),
                "_lng", r.doubleParam("lng"), "_lat", r.doubleParam("lat"));
        orders.add(o);
        b.addProperty("status", 1);
        StubServer.log("start of bike " + stringOf(b, "no") + " by " + stringOf(u, "mobile") + " waits for approval: POST /admin/approve?orderId=" + id);
        return ok("开锁申请已提交，请等待管理员审核", obj("orderId", id));
    }

    JsonObject pendingBy(String key, String value) {
        for (JsonObject o : orders) if (intOf(o, "orderStatus") == 0) {
            JsonObject u = find(users, "uid", intOf(o, "_uid"));
            if (key.equals("orderId") ? String.valueOf(intOf(o, "orderId")).equals(value)
                    : key.equals("mobile") ? stringOf(u, "mobile").equals(value) : Integer.valueOf(intOf(o, "_uid")).equals(tickets.get(value))) return o;
        }
        return null;
    }

    /** The operator's approval: the order runs from now on. */
    JsonObject approve(JsonObject o) {
        if (o == null) return null;
        o.addProperty("orderStatus", 1);
        o.addProperty("_start", now());
        o.addProperty("startTime", time(now()));
        find(bikes, "bicycleId", intOf(o, "bicycleId")).addProperty("status", 2);
        StubServer.log("order " + intOf(o, "orderId") + " approved, bike " + stringOf(o, "no") + " unlocked");
        return o;
    }

    private JsonObject adminApprove(StubServer.Req r) {
        JsonObject o = r.param("orderId") != null ? pendingBy("orderId", String.valueOf(r.intParam("orderId")))
                : r.param("mobile") != null ? pendingBy("mobile", r.param("mobile")) : pendingBy("ticket", r.ticket());
        return ok("已审核", orderOut(known(approve(o), "没有待审核的开锁申请")));
    }

    private JsonObject runningOrder(StubServer.Req r) {
        int uid = intOf(user(r), "uid");
        if (!ordersOf(uid, 1).isEmpty()) return ok("成功", orderOut(ordersOf(uid, 1).get(0)));
        throw err(ordersOf(uid, 0).isEmpty() ? "当前没有进行中的订单" : "请等待管理员审核开锁");
    }

    private JsonObject end(StubServer.Req r) {
        int uid = intOf(user(r), "uid");
        JsonObject o = known(find(ordersOf(uid, -1), "orderId", r.intParam("orderId")), "订单不存在");
        if (intOf(o, "orderStatus") != 1) throw err(intOf(o, "orderStatus") == 0 ? "开锁审核中，暂不能还车" : "该订单已结束");
        if (!stringOf(o, "no").equals(r.param("no"))) throw err("车辆编号与订单不符");
        JsonObject p = known(find(points, "pointId", r.intParam("pointId")), "请选择停车点");
        if (r.param("lat") != null && metres(r.doubleParam("lat"), r.doubleParam("lng"), p.get("lat").getAsDouble(), p.get("lng").getAsDouble()) > 100) throw err("请在停车点范围内还车");
        JsonObject bike = find(bikes, "bicycleId", intOf(o, "bicycleId"));
        long use = now() - o.get("_start").getAsLong();
        int money = fee(use, bike);
        o.addProperty("orderStatus", 2);
        o.addProperty("useTime", use);
        o.addProperty("payMoney", money);
        o.addProperty("payStatus", money == 0 ? 1 : 0);
        o.addProperty("endTime", time(now()));
        o.add("toPoint", pointOut(p));
        bike.addProperty("status", 0);
        bike.addProperty("pointId", intOf(p, "pointId"));
        return ok(money == 0 ? "本次骑行免费" : "还车成功，请支付", strip(o));
    }

    /** WeChat pay parameters of a new pending payment, signed the way WeChat's app pay is. */
    private JsonObject prepay(JsonObject payment) {
        // The prepayid is made here instead of by a WeChat unified order, and the payment is
        // settled only when paid receives that id.
        String id = "wx" + time(now()).replaceAll("\\D", "") + token().substring(0, 16);
        payments.put(id, payment);
        Map<String, String> p = new TreeMap<>(Map.of("appid", WX_APPID, "partnerid", WX_MCH, "prepayid", id,
                "timestamp", String.valueOf(now() / 1000), "package", "Sign=WXPay", "noncestr", token()));
        String sign = hash("MD5", p.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&")) + "&key=" + WX_KEY);
        JsonObject o = new JsonObject();
        p.forEach(o::addProperty);
        o.addProperty("sign", sign.toUpperCase());
        StubServer.log("payment " + id + " of " + stringOf(payment, "amount") + " yuan waits for POST /pay/notify prepayid=" + id);
        return o;
    }

    private JsonObject deposit(StubServer.Req r) {
        JsonObject u = user(r);
        if (intOf(u, "is_deposit") == 1) throw err("押金已缴纳");
        if (!"wxapp".equals(r.param("payType"))) throw err("暂不支持该支付方式");
        return ok("成功", prepay(obj("kind", "deposit", "uid", intOf(u, "uid"), "amount", intOf(ride, "deposit"))));
    }

    private JsonObject payOrder(StubServer.Req r) {
        int uid = intOf(user(r), "uid");
        JsonObject o = known(find(ordersOf(uid, 2), "orderId", r.intParam("orderId")), "订单不存在");
        if (intOf(o, "payStatus") != 0) throw err("订单无需支付");
        if (!"wxapp".equals(r.param("payType"))) throw err("暂不支持该支付方式");
        int amount = intOf(o, "payMoney"), couponId = r.intParam("userCouponId");
        if (couponId > 0) {
            JsonObject c = known(find(coupons(uid), "userCouponId", couponId), "优惠券不可用");
            if (amount < intOf(c, "minPrice")) throw err("未满" + intOf(c, "minPrice") + "元，不能使用该优惠券");
            amount = Math.max(0, amount - intOf(c, "price"));
        }
        return ok("成功", prepay(obj("kind", "ride", "uid", uid, "orderId", intOf(o, "orderId"), "userCouponId", couponId, "amount", amount)));
    }

    /** Completes a pending payment; false for an unknown prepayid. */
    boolean paid(String prepayid) {
        JsonObject p = prepayid == null ? null : payments.get(prepayid);
        if (p == null) return false;
        if (p.has("done")) return true;
        p.addProperty("done", true);
        JsonObject u = find(users, "uid", intOf(p, "uid"));
        if (stringOf(p, "kind").equals("deposit")) {
            u.addProperty("is_deposit", 1);
            u.addProperty("deposit_money", intOf(p, "amount"));
        } else {
            JsonObject o = find(orders, "orderId", intOf(p, "orderId"));
            if (intOf(o, "payStatus") == 1) return true;
            o.addProperty("payStatus", 1);
            o.addProperty("payMoney", intOf(p, "amount"));
            o.addProperty("userCouponId", intOf(p, "userCouponId"));
            JsonObject c = find(userCoupons, "userCouponId", intOf(p, "userCouponId"));
            if (c != null) c.addProperty("status", 1);
        }
        StubServer.log("payment " + prepayid + " paid");
        return true;
    }

    private JsonObject orderList(StubServer.Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : newestFirst(ordersOf(intOf(user(r), "uid"), 2))) l.add(strip(o).getAsJsonObject());
        return ok("成功", page(l, r));
    }

    /** The user's unused coupons that are valid now, soonest to expire first. */
    private List<JsonObject> coupons(int uid) {
        long s = now() / 1000;
        List<JsonObject> l = where(userCoupons, c -> intOf(c, "_uid") == uid && intOf(c, "status") == 0 && c.get("sTime").getAsLong() <= s && c.get("eTime").getAsLong() > s);
        l.sort(Comparator.comparingLong(c -> c.get("eTime").getAsLong()));
        return l;
    }

    private JsonObject couponList(StubServer.Req r) {
        return ok("成功", page(coupons(intOf(user(r), "uid")), r));
    }

    // ---- road books ----

    private JsonObject roadOut(JsonObject road, int viewer) {
        JsonObject c = road.deepCopy(), u = find(users, "uid", intOf(road, "uid"));
        int id = intOf(road, "roadId");
        if (u != null) {
            c.addProperty("nickname", stringOf(u, "nickname"));
            c.addProperty("avatar", stringOf(u, "avatar"));
        }
        c.addProperty("isUp", ups.contains(viewer + ":" + id) ? 1 : 0);
        c.addProperty("isCollect", collects.contains(viewer + ":3:" + id) ? 1 : 0);
        c.addProperty("upTotal", ups.stream().filter(k -> k.endsWith(":" + id)).count());
        c.addProperty("replyTotal", where(comments, x -> intOf(x, "type") == 2 && intOf(x, "typeId") == id).size());
        return c;
    }

    private JsonObject roadList(StubServer.Req r) {
        int uid = r.intParam("uid"), viewer = viewer(r);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : newestFirst(roads))
            if (r.intParam("isRecommend") == 1 ? intOf(o, "isRecommend") == 1 : uid <= 0 || intOf(o, "uid") == uid) l.add(roadOut(o, viewer));
        return ok("成功", page(l, r));
    }

    private JsonObject roadEdit(StubServer.Req r) {
        JsonObject u = user(r);
        String title = r.param("title"), detail = r.param("detail");
        if (title == null || title.trim().isEmpty() || detail == null || detail.trim().isEmpty()) throw err("请完善信息");
        JsonArray pts = new JsonArray();
        try {
            for (String ll : String.valueOf(r.param("pointList")).split(";")) {
                if (ll.trim().isEmpty()) continue;
                String[] x = ll.split(",");
                JsonArray p = new JsonArray();
                p.add(Double.parseDouble(x[0].trim()));
                p.add(Double.parseDouble(x[1].trim()));
                pts.add(p);
            }
        } catch (RuntimeException e) {
            throw err("路线坐标格式不正确");
        }
        if (pts.size() < 2) throw err("请在地图上选择起点和终点");
        JsonObject road;
        if (r.intParam("roadId") > 0) {
            road = known(find(roads, "roadId", r.intParam("roadId")), "路书不存在");
            if (intOf(road, "uid") != intOf(u, "uid")) throw err("只能修改自己的路书");
        } else {
            roads.add(road = obj("roadId", ++nextId, "uid", intOf(u, "uid"), "isRecommend", 0, "viewTotal", 0, "addTime", time(now())));
        }
        double km = r.doubleParam("distance");
        put(road, "title", title.trim());
        put(road, "detail", detail);
        put(road, "content", html(detail));
        if (r.param("image") != null) put(road, "image", r.param("image"));
        put(road, "distance", BigDecimal.valueOf(km).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        put(road, "speed", "15km/h");
        put(road, "useTime", Math.round(km / 15 * 60) + "分钟");
        put(road, "pointList", pts);
        return ok("保存成功", roadOut(road, intOf(u, "uid")));
    }

    private JsonObject roadUp(StubServer.Req r, boolean up) {
        int uid = intOf(user(r), "uid"), id = intOf(known(find(roads, "roadId", r.intParam("roadId")), "路书不存在"), "roadId");
        if (up ? !ups.add(uid + ":" + id) : !ups.remove(uid + ":" + id)) throw err(up ? "已经点过赞了" : "还没有点赞");
        return ok(up ? "点赞成功" : "已取消点赞", null);
    }

    private JsonObject roadDelete(StubServer.Req r) {
        int uid = intOf(user(r), "uid");
        JsonObject road = known(find(roads, "roadId", r.intParam("roadId")), "路书不存在");
        if (intOf(road, "uid") != uid) throw err("只能删除自己的路书");
        roads.remove(road);
        collects.removeIf(k -> k.endsWith(":3:" + intOf(road, "roadId")));
        return ok("删除成功", null);
    }

    private JsonObject collect(StubServer.Req r, boolean add) {
        int uid = intOf(user(r), "uid");
        if (r.intParam("type") != 3) throw err("暂不支持该收藏类型");
        String k = uid + ":3:" + intOf(known(find(roads, "roadId", r.intParam("typeId")), "路书不存在"), "roadId");
        if (add ? !collects.add(k) : !collects.remove(k)) throw err(add ? "已经收藏过了" : "还没有收藏");
        return ok(add ? "收藏成功" : "已取消收藏", null);
    }

    /** Collected road books, nearest start first when lat/lng are given. */
    private JsonObject collectList(StubServer.Req r) {
        int uid = intOf(user(r), "uid");
        if (r.intParam("type") != 3) throw err("暂不支持该收藏类型");
        List<JsonObject> l = new ArrayList<>();
        for (String k : newestFirst(new ArrayList<>(collects)))
            if (k.startsWith(uid + ":3:")) l.add(roadOut(find(roads, "roadId", k.substring(k.lastIndexOf(':') + 1)), uid));
        if (r.param("lat") != null) l.sort(Comparator.comparingDouble(o -> {
            JsonArray p = o.getAsJsonArray("pointList");
            return p == null || p.size() == 0 ? Double.MAX_VALUE
                    : metres(r.doubleParam("lat"), r.doubleParam("lng"), p.get(0).getAsJsonArray().get(0).getAsDouble(), p.get(0).getAsJsonArray().get(1).getAsDouble());
        }));
        return ok("成功", page(l, r));
    }

    // ---- forum ----

    private JsonObject author(JsonObject item) {
        JsonObject c = item.deepCopy(), u = find(users, "uid", intOf(item, "uid"));
        if (u != null) {
            c.addProperty("nickname", stringOf(u, "nickname"));
            c.addProperty("avatar", stringOf(u, "avatar"));
        }
        return c;
    }

    private JsonObject articleOut(JsonObject a) {
        JsonObject c = author(a);
        c.addProperty("replyTotal", where(comments, x -> intOf(x, "type") == 1 && intOf(x, "typeId") == intOf(a, "articleId")).size());
        return c;
    }

    private JsonObject article(StubServer.Req r) {
        return known(find(articles, "articleId", r.intParam("articleId")), "您查看的文章不存在！");
    }

    private JsonObject articleList(StubServer.Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : newestFirst(articles)) if (r.intParam("categoryId") <= 0 || intOf(a, "categoryId") == r.intParam("categoryId")) l.add(articleOut(a));
        return ok("成功", page(l, r));
    }

    private JsonObject view(StubServer.Req r) {
        JsonObject a = article(r);
        a.addProperty("viewTotal", intOf(a, "viewTotal") + 1);
        return ok("成功", obj("viewTotal", intOf(a, "viewTotal")));
    }

    private JsonObject articleAdd(StubServer.Req r) {
        JsonObject u = user(r);
        String title = r.param("title"), content = r.param("content");
        if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) throw err("请填写标题和内容");
        int cat = r.intParam("categoryId") > 0 ? intOf(known(find(categories, "categoryId", r.intParam("categoryId")), "分类不存在"), "categoryId") : intOf(categories.get(0), "categoryId");
        JsonObject a = obj("articleId", ++nextId, "categoryId", cat, "uid", intOf(u, "uid"), "title", title.trim(), "content", html(content),
                "imageList", split(r.param("imageList")), "addTime", time(now()), "viewTotal", 0, "replyTotal", 0);
        articles.add(a);
        return ok("发布成功", articleOut(a));
    }

    private JsonObject commentList(StubServer.Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : newestFirst(comments)) if (intOf(c, "type") == r.intParam("type") && intOf(c, "typeId") == r.intParam("typeId")) l.add(author(c));
        return ok("成功", page(l, r));
    }

    private JsonObject commentAdd(StubServer.Req r) {
        JsonObject u = user(r);
        String content = r.param("content");
        int type = r.intParam("type"), id = r.intParam("typeId");
        if (content == null || content.trim().isEmpty()) throw err("评论不得为空");
        if ((type == 1 ? find(articles, "articleId", id) : type == 2 ? find(roads, "roadId", id) : null) == null) throw err("评论的内容不存在");
        JsonObject c = obj("commentId", ++nextId, "uid", intOf(u, "uid"), "type", type, "typeId", id, "content", content,
                "imageList", type == 1 ? split(r.param("imageList")) : new JsonArray(), "addTime", time(now()), "originComment", new JsonObject());
        comments.add(c);
        return ok("评论成功", author(c));
    }

    private JsonObject myArticles(StubServer.Req r) {
        int uid = intOf(user(r), "uid");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : newestFirst(articles)) if (intOf(a, "uid") == uid) l.add(articleOut(a));
        return ok("成功", page(l, r));
    }

    private JsonObject myComments(StubServer.Req r) {
        int uid = intOf(user(r), "uid");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : newestFirst(comments)) {
            JsonObject a = intOf(c, "type") == 1 && intOf(c, "uid") == uid ? find(articles, "articleId", intOf(c, "typeId")) : null;
            if (a == null) continue;
            JsonObject o = author(c);
            o.addProperty("articleId", intOf(a, "articleId"));
            o.addProperty("articleTitle", stringOf(a, "title"));
            JsonArray img = a.getAsJsonArray("imageList");
            o.addProperty("articleImage", img.size() > 0 ? img.get(0).getAsString() : "");
            l.add(o);
        }
        return ok("成功", page(l, r));
    }

    // ---- uploads ----

    private JsonObject store(byte[] data) {
        boolean png = data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P', jpg = data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        if (!png && !jpg) throw err("请上传JPG或PNG图片");
        String name = token() + (png ? ".png" : ".jpg");
        files.put(name, data);
        return ok("上传成功", obj("image", base + "/upload/files/" + name));
    }

    private JsonObject uploadImage(StubServer.Req r) {
        user(r);
        if (r.files.isEmpty()) throw err("请选择图片");
        return store(r.files.containsKey("file") ? r.files.get("file") : r.files.values().iterator().next());
    }

    private JsonObject uploadBase64(StubServer.Req r) {
        user(r);
        String s = r.param("image");
        if (s == null || s.isEmpty()) throw err("请选择图片");
        try {
            return store(Base64.getMimeDecoder().decode(s.replaceFirst("^data:[^,]*,", "").replace(' ', '+')));
        } catch (IllegalArgumentException e) {
            throw err("图片数据不正确");
        }
    }
}
