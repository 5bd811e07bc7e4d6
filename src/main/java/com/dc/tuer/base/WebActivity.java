package com.dc.tuer.base;

import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.dc.tuer.R;
import com.dc.tuer.application.Myapp;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.WeiXinOrderBean;
import com.dc.tuer.bean.notificationbean.EventLogin;
import com.dc.tuer.bean.notificationbean.EventPayResult;
import com.dc.tuer.home.activity.StartTripActivity;
import com.dc.tuer.lock.EventLockConnectStatusChanged;
import com.dc.tuer.lock.EventLockOpenStatusChanged;
import com.dc.tuer.lock.LockController;
import com.dc.tuer.lock.LockIngActivity;
import com.dc.tuer.manager.location.LocationManager;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.me.activity.LoginActivity;
import com.dc.tuer.util.ThirdPartyUtils;
import com.dc.tuer.util.ToastUtil;
import com.dc.tuer.util.widget.NotificationDailog;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.Event;
import com.melrono.annotation.LocalData;
import com.melrono.app.FastActivity;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;

/**
 * Shows the scanned page and receives calls from its script under the name "android".
 */
@ContentView(R.layout.act_carweb)
public class WebActivity extends  FastActivity{

    public static final String ARG_STRING_NUM="car_num";
    @Bind(R.id.webview)
    WebView webview;

    @LocalData(ARG_STRING_NUM)
    String carNum;
    @Bind(R.id.btn)
    Button btn;
    String[] stringCode;
    LockController mLockController;

    String carValue;
    NotificationDailog notificationDailog;
    @Override
    protected void alreadyPrepared() {
        mLockController = LockController.getInstance();
        notificationDailog = new NotificationDailog(this);
        WebSettings webSettings = webview.getSettings();
        //处理JS代码
        webSettings.setJavaScriptEnabled(true);
        //将图片调整到适合webview的大小
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true); // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        //隐藏webview缩放按钮
        webSettings.setDisplayZoomControls(false);
        //优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //不允许访问文件
        webSettings.setAllowFileAccess(false);
        //支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        webview.getSettings().setJavaScriptEnabled(true);
        // The flag is appended as a further query parameter, so carNum must be non-null and is
        // expected to carry a query already.
        String url = carNum.trim()+"&isApp=2";
        webview.loadUrl(url);
        // Public methods marked @JavascriptInterface become callable from page script as
        // android.<method name>, but only for a page of the app's own site (scheme and host in
        // any case).
        if (url.regionMatches(true, 0, Myapp.URL + "/", 0, Myapp.URL.length() + 1)) {
            webview.addJavascriptInterface(this, "android");//添加js监听 这样html就能调用客户端
        }
        notificationDailog.setqxlistnet(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                notificationDailog.dismiss();
            }
        });
        notificationDailog.setQurenlistnet(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                // Requests a deposit order. The fields of the response data are passed straight to
                // payByWechat.
                Request request=Request.obtain("GET","/order/deposit");
                request.put("payType","wxapp");
                net(request);
                request.setListener(new SimpleListener<com.dc.tuer.bean.Response<WeiXinOrderBean>>() {
                    @Override
                    public void onResponseListener(Request r, com.dc.tuer.bean.Response<WeiXinOrderBean> result) {
                        // An error reply carries no data, only its message.
                        if (result.data == null) {
                            ToastUtil.showToast(result.msg);
                            return;
                        }
                        ThirdPartyUtils.getInstance(WebActivity.this).payByWechat(result.data.appid,result.data.partnerid,result.data.prepayid,result.data.timestamp,result.data.packageX,result.data.noncestr,result.data.sign);

                    }
                });
            }
        });
        notificationDailog.setQdText("充值押金");
        notificationDailog.setNotiText("您还没充值押金哦");
        notificationDailog.setQxText("取消");
    }

    /**
     * Page script calls this off the UI thread, so the work is moved onto it. key is "<car
     * no>;<lock type>;<id code>". For example, "A1;2;X9" opens LockIngActivity with idcode "X9",
     * or login while nobody is signed in. Type 1 is unsupported and type 0 requests a start. At
     * least two fields are required, and three for type 2.
     */
    @JavascriptInterface //js里面调用本地方法需要加本注释
    public void bickid_android(String key) {

        // stringCode is a field that the runnable reads later, so a second call before it runs
        // replaces it.
        stringCode = key.split(";");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                carValue = stringCode[0];
               if(stringCode[1].equals("2")&&!UserManager.getInstance().isLogin()){
                    startActivity(LoginActivity.class);
                }else if(stringCode[1].equals("2")){
                    Intent i = new Intent(WebActivity.this, LockIngActivity.class);
                    i.putExtra("idcode",stringCode[2]);
                    startActivity(i);
                }else if(stringCode[1].equals("1")){
                    ToastUtil.showToast("暂不支持此类型锁！");
                }else if(stringCode[1].equals("0")){
                   requestStatus();
               }

            }
        });

    }
    /**
     * Page script calls this to close the page. The argument is ignored.
     */
    @JavascriptInterface //js里面调用本地方法需要加本注释
    public void back_android(Object key) {
        finish();
    }

    /**
     * After a successful deposit payment, dismisses the prompt and retries the start request with
     * the last carValue.
     */
    @Event
    private void zhifuCallBack(EventPayResult resul){
        if(resul.isSuccess()){
            ToastUtil.showToast("押金支付成功");
            notificationDailog.dismiss();
            requestStatus();
        }
    }

    @Event
    private void eRefreshUserData(EventLogin eventLogin){
        if(eventLogin.isLogin()){
        }
    }

    /**
     * Asks the server to start the bike in carValue at the current location.
     * LocationManager.getLocation() must be non-null by now. 2001 shows the deposit dialog and
     * 1001 opens login. 2002 and 200 open StartTripActivity with mstatus 3 and 2. -1 shows msg,
     * and any other status does nothing.
     */
    private void requestStatus(){
        Request request=Request.obtain("GET","/bicycle/start");
        request.put("ticket", UserManager.getInstance().getTicket());
        request.put("no", carValue);
        request.put("lng", LocationManager.getInstance().getLocation().longitude);
        request.put("lat", LocationManager.getInstance().getLocation().latitude);
        request.setListener(new SimpleListener<Response>() {
            @Override
            public void onResponseListener(Request r, Response result) {
                if(result.status==2001){
                    notificationDailog.show();
                }else if(result.status==1001){
                    startActivity(LoginActivity.class);
                }else if(result.status==2002){
                    Intent i=new Intent(WebActivity.this, StartTripActivity.class);
                    i.putExtra("mstatus",3);
                    startActivity(i);
                }else if(result.status==200){
                    Intent i=new Intent(WebActivity.this, StartTripActivity.class);
                    i.putExtra("mstatus",2);
                    startActivity(i);
                }else if(result.status==-1){
                    ToastUtil.showToast(result.msg);
                }
            }
        });
        net(request);
    }

    @Event
         private void eLockStateChanged(EventLockOpenStatusChanged event){

    }
    @Event
    private void eLockConnectStateChanged(EventLockConnectStatusChanged event){

    }

}
