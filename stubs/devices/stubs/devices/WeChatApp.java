package stubs.devices;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the WeChat app (package com.tencent.mm) on the Robolectric phone, for the served WeChat open SDK.
 * install() puts it on the phone the way the SDK checks for it (package, WeChat's signing certificate as the SDK
 * itself holds it, the pay entry in its meta-data). answer() takes the request the SDK just sent to it (the last
 * started activity) and answers the app's wxapi activities over the SDK's own message channel, as WeChat does:
 * login → an authorization code of the WeChat user signed in (WeChat's OAuth, the stub server, turns it into that
 * user's openid); share → recorded (shared()) and answered ok; pay → unpaid (errCode -2, the user
 * left the pay screen) unless a test called setPaid(true): then WeChat's pay server first reports the payment
 * (POST {tuer.server}/pay/notify, form prepayid) and the answer is errCode 0 (-1 when the server knows no such
 * payment).
 */
public final class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";
    private static final String PAY_ENTRY = "com.tencent.mm.plugin.base.stub.WXPayEntryActivity";

    /** One thing shared to WeChat. scene: 0 chat, 1 moments. */
    public static final class Share {
        public String url, title, description;
        public int scene;
        public boolean thumb;
    }

    private static final List<Share> shared = new ArrayList<>();
    private static boolean paid;
    /** The WeChat user signed in on this phone: the same one answers every login. */
    private static String user;

    private WeChatApp() {
    }

    /** Installs WeChat on the phone with a new WeChat user signed in; nothing shared yet, payments answer unpaid. */
    public static void install() {
        try {
            Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            f.setAccessible(true);
            PackageInfo info = new PackageInfo();
            info.packageName = PACKAGE;
            info.signatures = new Signature[]{new Signature((String) f.get(null))};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = PACKAGE;
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shared.clear();
        paid = false;
        user = "wx" + UUID.randomUUID().toString().replace("-", "");
    }

    /** The user pays (true) or leaves the pay screen (false, the default) on the next pay requests. */
    public static void setPaid(boolean pay) {
        paid = pay;
    }

    /** What the app shared to WeChat, oldest first. */
    public static List<Share> shared() {
        return shared;
    }

    /**
     * Answers the request the app just sent to WeChat and returns it (SendAuth.Req, SendMessageToWX.Req or PayReq).
     * The app's answering activity runs (and finishes) before this returns.
     */
    public static BaseReq answer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent sent = shadowOf(app).getNextStartedActivity();
        if (sent == null || sent.getComponent() == null || !PACKAGE.equals(sent.getComponent().getPackageName())) {
            throw new AssertionError("the app sent nothing to WeChat; last started: " + sent);
        }
        Bundle extras = sent.getExtras();
        String appPackage = extras.getString("_mmessage_appPackage");
        switch (extras.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH: {
                SendAuth.Req req = new SendAuth.Req(extras);
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.code = user;
                resp.state = req.state;
                resp.transaction = req.transaction;
                reply(appPackage, ".wxapi.WXEntryActivity", resp);
                return req;
            }
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
                SendMessageToWX.Req req = new SendMessageToWX.Req(extras);
                Share s = new Share();
                s.title = req.message.title;
                s.description = req.message.description;
                s.scene = req.scene;
                s.thumb = req.message.thumbData != null && req.message.thumbData.length > 0;
                if (req.message.mediaObject instanceof WXWebpageObject) {
                    s.url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
                }
                shared.add(s);
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.transaction = req.transaction;
                reply(appPackage, ".wxapi.WXEntryActivity", resp);
                return req;
            }
            case ConstantsAPI.COMMAND_PAY_BY_WX: {
                PayReq req = new PayReq();
                req.fromBundle(extras);
                PayResp resp = new PayResp();
                resp.prepayId = req.prepayId;
                resp.extData = req.extData;
                resp.errCode = !paid ? BaseResp.ErrCode.ERR_USER_CANCEL
                        : notifyPaid(req.prepayId) ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM;
                reply(appPackage, ".wxapi.WXPayEntryActivity", resp);
                return req;
            }
            default:
                throw new AssertionError("WeChat stand-in does not answer command " + extras.getInt("_wxapi_command_type"));
        }
    }

    /** WeChat's pay server tells the merchant's server the order is paid; false when it knows no such payment. */
    private static boolean notifyPaid(String prepayId) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("tuer.server") + "/pay/notify").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(("prepayid=" + URLEncoder.encode(prepayId, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                return in.useDelimiter("\\A").next().contains("SUCCESS");
            }
        } catch (Exception e) {
            throw new IllegalStateException("pay notification failed", e);
        }
    }

    /** Sends the answer to the app's entry activity over the SDK's channel and runs that activity. */
    private static void reply(String appPackage, String entry, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = appPackage;
        args.targetClassName = appPackage + entry;
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        if (!MMessageActV2.send(app, args)) throw new AssertionError("WeChat could not answer " + args.targetClassName);
        Intent answer = shadowOf(app).getNextStartedActivity();
        try {
            Robolectric.buildActivity(Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class), answer).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the app has no " + answer.getComponent().getClassName());
        }
    }
}
