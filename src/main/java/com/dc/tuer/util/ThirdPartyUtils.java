package com.dc.tuer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * Third-party login, pay and share: WeChat (WeChat open SDK) and QQ (mTencent).
 * WeChat answers in com.dc.tuer.wxapi.WXEntryActivity (login, share) and WXPayEntryActivity (pay).
 */
public class ThirdPartyUtils {
    public static final String WX_APP_ID = "wx00000000tuer000";
    /**
     * Sent with the login code to WeChat's OAuth token exchange (WXEntryActivity).
     */
    public static final String WX_APP_SECRET = "tuer-wechat-secret";
    public static final String QQ_APP_ID = "1100000000";

    private static ThirdPartyUtils instance;

    public Tencent mTencent;
    private final Context context;
    private final IWXAPI wxApi;

    private ThirdPartyUtils(Context context) {
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);
        wxApi.registerApp(WX_APP_ID);
        mTencent = Tencent.createInstance(QQ_APP_ID, context);
    }

    /**
     * One instance per application; a new application (another process start) gets a new one.
     */
    public static synchronized ThirdPartyUtils getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new ThirdPartyUtils(app);
        return instance;
    }

    private boolean wechatReady() {
        if (wxApi.isWXAppInstalled()) return true;
        ToastUtil.showToast("您还未安装微信客户端");
        return false;
    }

    /**
     * WeChat login: the code comes back to WXEntryActivity, which sends EventWechatLogin.
     */
    public void loginByWechat() {
        if (!wechatReady()) return;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "tuer_login";
        wxApi.sendReq(req);
    }

    /**
     * Shares a web page to WeChat. timeline: true → Moments, false → a chat. appIconThumb: the app icon is the
     * thumbnail (thumbUrl is not fetched; every caller passes "").
     */
    public void shareUrlToWechat(String webpageUrl, String title, String description, String thumbUrl,
                                 boolean timeline, boolean appIconThumb) {
        if (!wechatReady()) return;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (appIconThumb) msg.setThumbImage(appIcon());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    private Bitmap appIcon() {
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 120, 120);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * WeChat Pay: the fields of the server's unified order; the result comes back to
     * WXPayEntryActivity, which sends EventPayResult.
     */
    public void payByWechat(String appId, String partnerId, String prepayId, String timeStamp,
                            String packageValue, String nonceStr, String sign) {
        if (!wechatReady()) return;
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.sign = sign;
        wxApi.sendReq(req);
    }
}
