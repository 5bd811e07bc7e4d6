/*
 * Receives WeChat's callback intents: each one, from onCreate or onNewIntent, goes to the WeChat
 * API's handleIntent, which calls back onReq or onResp, and both finish the activity. A successful
 * login response carries a code that getToken trades for an access token on a background pool,
 * then reports on the main thread as an event or a toast. Share responses become a toast for
 * success, cancel or failure.
 */
package com.dc.tuer.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dc.tuer.bean.ResponseWechatLogin;
import com.dc.tuer.bean.notificationbean.EventWechatLogin;
import com.dc.tuer.util.ThirdPartyUtils;
import com.dc.tuer.util.ToastUtil;
import com.google.gson.Gson;
import com.melrono.app.EventObserver;
import com.melrono.net.NetManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * WeChat callback: login (the code is exchanged for a token at WeChat's OAuth root, setting wechat.api,
 * then EventWechatLogin is sent) and share results.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A cold start delivers WeChat's intent here; a running instance gets later ones through
        // onNewIntent.
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent rather than the one that
        // started the activity.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // A fresh API object is made per intent; handleIntent returns false for an intent it
        // cannot parse, and the screen closes at once since no callback will come.
        if (!WXAPIFactory.createWXAPI(this, ThirdPartyUtils.WX_APP_ID).handleIntent(intent, this)) finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests started from WeChat are not served; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The type check makes the cast to SendAuth.Resp hold; the application context is
                // passed so the request outlives this finishing activity.
                getToken(getApplicationContext(), ((SendAuth.Resp) resp).code);
            } else {
                ToastUtil.showToast("微信登录已取消");
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            ToastUtil.showToast(resp.errCode == BaseResp.ErrCode.ERR_OK ? "分享成功"
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "分享已取消" : "分享失败");
        }
        // Every response, handled or not, closes the screen.
        finish();
    }

    /**
     * GET {wechat.api}/sns/oauth2/access_token off the main thread; the event goes out on it.
     */
    private static void getToken(final Context context, final String code) {
        NetManager.sRequestPool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseWechatLogin token = null;
                try {
                    // The wechat.api system property can point the exchange at another root;
                    // unset, WeChat's public API host is used.
                    String root = System.getProperty("wechat.api", "https://api.weixin.qq.com");
                    // Only the code is URL-encoded; the app id and app secret constants go in as
                    // they are.
                    URL url = new URL(root + "/sns/oauth2/access_token?appid=" + ThirdPartyUtils.WX_APP_ID
                            + "&secret=" + ThirdPartyUtils.WX_APP_SECRET + "&code=" + URLEncoder.encode(code, "UTF-8")
                            + "&grant_type=authorization_code");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // The reader is closed by try-with-resources and the connection disconnected
                    // in finally, whether parsing succeeds or throws.
                    try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                        token = new Gson().fromJson(reader, ResponseWechatLogin.class);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Any failure, such as a network error, an HTTP error status or bad JSON,
                    // leaves token null, which the main-thread step reports as a failure.
                    e.printStackTrace();
                }
                final ResponseWechatLogin result = token;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A reply without access_token is an error from WeChat: its errmsg is
                        // shown when present, otherwise a generic failure text.
                        if (result == null || result.access_token == null) {
                            ToastUtil.showToast(result == null || result.errmsg == null ? "微信登录失败" : result.errmsg);
                        } else {
                            // Only openid and access_token are passed on in the event.
                            EventObserver.getInstance().sendEvent(context, new EventWechatLogin(result.openid, result.access_token));
                        }
                    }
                });
            }
        });
    }
}
