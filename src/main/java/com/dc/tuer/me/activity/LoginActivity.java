/*
 * Login screen with four ways in: SMS code, phone and password, WeChat and QQ. onClick handles
 * every tapped view. The two tab headers set logintype and choose which input group is visible,
 * and the shared login button calls loginMessage or loginPassWord according to logintype. Each
 * path builds a Request and passes it to net. On success it hands the returned User to
 * UserManager.login and finishes. On the third-party paths a 1003 status opens
 * LoginBindUserActivity with the verify_token instead. countdownTime requests a code and runs a
 * 60-second countdown on the code button, and onDestroy cancels that countdown.
 */
package com.dc.tuer.me.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dc.tuer.MainActivity;
import com.dc.tuer.R;
import com.dc.tuer.base.BaseActivity;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.notificationbean.EventWechatLogin;
import com.dc.tuer.manager.user.User;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.util.ThirdPartyUtils;
import com.dc.tuer.util.ToastUtil;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.Event;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;
import com.melrono.net.SimpleListener2;
import com.melrono.utils.N;
import com.melrono.utils.Utils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
@ContentView(R.layout.act_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.head)
    RelativeLayout head;
    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.get_checknum)
    TextView getChecknum;
    @BindView(R.id.check_num)
    EditText checkNum;
    @BindView(R.id.tv_message)
    TextView tvMessage;
    @BindView(R.id.tv_password)
    TextView tvPassword;
    @BindView(R.id.message_login)
    RelativeLayout messageLogin;
    @BindView(R.id.line1)
    View line1;
    @BindView(R.id.password_login)
    RelativeLayout passwordLogin;
    @BindView(R.id.line2)
    View line2;
    @BindView(R.id.center)
    View center;
    @BindView(R.id.ps_phone)
    EditText psPhone;
    @BindView(R.id.edt_password)
    EditText edtPassword;
    @BindView(R.id.rl_login)
    RelativeLayout rlLogin;
    @BindView(R.id.forget_password)
    TextView forgetPassword;
    @BindView(R.id.weixin)
    ImageView weixin;
    @BindView(R.id.qq)
    ImageView qq;
    @BindView(R.id.third_user)
    TextView thirdUser;
    @BindView(R.id.ll_message_login)
    LinearLayout llMessageLogin;
    @BindView(R.id.ll_password_login)
    LinearLayout llPasswordLogin;


    // 0 表示从消息登录 1 表示从密码页面登录
    private int logintype = 0;
    /**
     * Last phone number read by countdownTime or loginPassWord. Each method overwrites it from its
     * own input field before validating it.
     */
    String phonenum;
    String phone_checknum;
    /**
     * Countdown started by the most recent successful code request. It is kept in a field so
     * onDestroy can cancel it.
     */
    private ValueAnimator animator;

    @Override
    protected void alreadyPrepared() {
        super.alreadyPrepared();
    }

    @Override
    @OnClick({R.id.img_back, R.id.tv_register, R.id.get_checknum, R.id.rl_login, R.id.message_login, R.id.password_login, R.id.forget_password, R.id.weixin, R.id.qq})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                // Back opens MainActivity. No finish is called on this path.
                startActivity(MainActivity.class);
                break;
            case R.id.get_checknum:
                // Requests a code for the number in phone. The countdown runs on getChecknum only
                // if the server answers 200.
                countdownTime(getChecknum);
                break;
            case R.id.rl_login:
                // logintype is written only by the two tab cases below. It decides which form the
                // shared login button submits.
                if(logintype==0){
                    loginMessage();
                }else{
                    loginPassWord();
                }
                break;
            case R.id.tv_register:
                startActivity(RegisterActivity.class);
                break;
            case R.id.message_login:
                //切换状态为从消息登录
                logintype = 0;
                //设置消息登录的颜色的变化
                tvMessage.setTextColor(getResources().getColor(R.color.select_line));
                // Highlight the SMS tab text and underline. The password underline is set to white
                // so only one tab looks selected.
                line1.setBackgroundColor(getResources().getColor(R.color.select_line));

                tvPassword.setTextColor(getResources().getColor(R.color.no_select));
                line2.setBackgroundColor(getResources().getColor(R.color.white));
                // Showing only the SMS group matches logintype 0, whose login reads phone and
                // checkNum.
                llMessageLogin.setVisibility(View.VISIBLE);
                llPasswordLogin.setVisibility(View.GONE);
                break;
            case R.id.password_login:
                //切换到从密码页面登录
                logintype = 1;

                // Mirror of the SMS case: the SMS tab is dimmed and its underline whitened.
                tvMessage.setTextColor(getResources().getColor(R.color.no_select));
                line1.setBackgroundColor(getResources().getColor(R.color.white));

                tvPassword.setTextColor(getResources().getColor(R.color.select_line));
                line2.setBackgroundColor(getResources().getColor(R.color.select_line));
                llMessageLogin.setVisibility(View.GONE);
                // Showing only the password group matches logintype 1, whose login reads psPhone
                // and edtPassword.
                llPasswordLogin.setVisibility(View.VISIBLE);
                break;
            case R.id.forget_password:
                startActivity(RetrievePasswordActivity.class);
                break;
            case R.id.weixin:
                // This call only starts the WeChat flow. The server login is done in
                // eWechatLoginSuccess when an EventWechatLogin arrives.
                ThirdPartyUtils.getInstance(this).loginByWechat();
                break;
            case R.id.qq:
                loginByQQ();
                break;
        }
    }

    @Event
    private void eWechatLoginSuccess(EventWechatLogin eventWechatLogin) {
        Request request = Request.obtain("GET", "/oauth/login");
        request.put("type", "weixin");
        request.put("openid", eventWechatLogin.getmOpenid());
        request.put("access_token", eventWechatLogin.getAccess_token());
        request.setListener(new SimpleListener<Response<User>>() {
            @Override
            public void onResponseListener(Request r, Response<User> result) {
                // Status 200 logs the returned user in and closes the screen. Status 1003 means no
                // user is bound yet, so the verify_token is passed to LoginBindUserActivity. Any
                // other status leaves the screen unchanged.
                if (result.status == 200) {
                    UserManager.getInstance().login(result.data);
                    finish();
                }else if(result.status==1003){
                    //未绑定用户
                    Intent intent = new Intent(LoginActivity.this,LoginBindUserActivity.class);
                    intent.putExtra("verify_token",result.data.verify_token);
                    startActivity(intent);
                    finish();
                }
            }
        });
        net(request);
    }

    /**
     * QQ登录
     */
    private void loginByQQ() {
        // The Tencent login is asked for scope "all". Its outcome arrives in exactly one of the
        // three callbacks below.
        ThirdPartyUtils.getInstance(this).mTencent.login(this, "all", new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // Only a JSONObject result is handled; results of any other type are ignored.
                if (o instanceof JSONObject) {
                    JSONObject jo = (JSONObject) o;
                    try {
                        Request request = Request.obtain("GET", "/oauth/login");
                        request.put("type", "qq");
                        // QQ sends only the access token, while the WeChat path also sends the
                        // openid. If access_token is missing, getString throws a JSONException,
                        // which is caught below, so no request is built.
                        request.put("access_token", jo.getString("access_token"));
                        request.setListener(new SimpleListener<Response<User>>() {
                            @Override
                            public void onResponseListener(Request r, Response<User> result) {
                                // Same status handling as the WeChat path: 200 logs in and
                                // finishes, 1003 goes to binding, and other statuses do nothing.
                                if (result.status == 200) {
                                    UserManager.getInstance().login(result.data);
                                    finish();
                                }else if(result.status==1003){
                                    //未绑定用户
                                    Intent intent = new Intent(LoginActivity.this,LoginBindUserActivity.class);
                                    intent.putExtra("verify_token",result.data.verify_token);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                        net(request);
                        jo.getString("openid");
                        jo.getString("access_token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                // QQ errors are only printed to standard output, so nothing appears on screen.
                System.out.println(uiError);
            }

            @Override
            public void onCancel() {
                // Cancelling the QQ dialog shows a short notice and leaves the screen open.
                N.showShort(LoginActivity.this, "取消QQ关联登录");
            }
        });
    }


    /**
     * 验证码登录
     */
    private void loginMessage() {
         // Sends the mobile number and code exactly as typed. Unlike the password path, nothing is
         // checked locally, so bad input is left for the server to reject.
         final Request request = Request.obtain("GET", "/user/mobileCodeLogin");
        request.add("mobile", phone.getText().toString());
        request.add("code", checkNum.getText().toString());
        net(request);
        request.setListener(new SimpleListener2<Response<User>, Response>() {
            @Override
            public void onResponseListener(Request r, Response<User> result, Response errorResponse) {
                // A null result means the call did not succeed. The user then sees
                // errorResponse.msg; otherwise the user is logged in and the screen closes.
                if (result == null) {
                    ToastUtil.showToast(errorResponse.msg);
                    return;
                } else {
                    UserManager.getInstance().login(result.data);
                    finish();
                }
            }

        });

    }

    /**
     * 登录
     */
    private void loginPassWord() {
        // Validates the phone number, then posts username and password to /user/login. The phone
        // number is sent as the username.
        final Request request;
        phonenum = psPhone.getText().toString();//得到输入电话
        String password = edtPassword.getText().toString();//得到输入密码

        // Empty or non-phone input stops here with an inline error and focus on psPhone. The
        // password gets no local check, so an empty one is still sent.
        if (TextUtils.isEmpty(phonenum) || !Utils.isPhoneNumber(phonenum)) {
            psPhone.setError("请输入正确的手机号");
            psPhone.requestFocus();
            return;
        }
        request = Request.obtain("POST", "/user/login");
        request.add("username", phonenum);
        request.add("password", password);
        net(request);
        request.setListener(new SimpleListener2<Response<User>, Response>() {
            @Override
            public void onResponseListener(Request r, Response<User> result, Response errorResponse) {
                // A null result shows the server's message from errorResponse. A non-null result
                // logs the user in and finishes.
                if (result == null) {
                    ToastUtil.showToast(errorResponse.msg);
                    return;
                } else {
                    UserManager.getInstance().login(result.data);
                    finish();
                }
            }

            // Failures reported through onErrorListener first run the base handling, then show a
            // generic wrong-account-or-password toast.
            @Override
            public void onErrorListener(Request r, String error) {
                super.onErrorListener(r, error);
                ToastUtil.showToast("账号或密码错误");
            }
        });
    }

    /**
     * 获取认证码并开始60s倒计时
     */
    private void countdownTime(final TextView v) {
        final Request request;
        phonenum = phone.getText().toString();//得到输入电话
        // Invalid input never reaches the server: the field shows an inline error and takes focus.
        if (TextUtils.isEmpty(phonenum) || !Utils.isPhoneNumber(phonenum)) {
            phone.setError("请输入正确的手机号");
            phone.requestFocus();
            return;
        }
        request = Request.obtain("GET", "/user/getMobileCode");
        request.add("mobile", phonenum);
        request.add("type", "login");
        net(request);
        request.setListener(new SimpleListener<Response<List<String>>>() {
            @Override
            public void onResponseListener(Request r, Response<List<String>> result) {
                // Any status other than 200 shows the server message, and the button stays usable.
                if (result.status != 200) {
                    ToastUtil.showToast(result.msg);
                    return;
                } else if (result.status == 200) {

                    // The button is disabled first so that further taps cannot request a second
                    // code or start a second countdown while this one runs.
                    v.setEnabled(false);
                    // Counts from 60 down to 0 over 60 000 ms with a linear interpolator, so the
                    // value drops about one per second. For example, 30 s in, the label reads
                    // 验证码(30)秒.
                    animator = ValueAnimator.ofInt(60, 0);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            v.setText("获取验证码");
                            v.setEnabled(true);
                        }
                    });
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Each animation frame rewrites the label with the current integer
                            // value, so the text changes only when the whole second changes.
                            v.setText("验证码(" + animation.getAnimatedValue().toString() + ")秒");
                        }
                    });
                    animator.setDuration(60 * 1000);
                    animator.start();
                }
            }

            @Override
            public void onErrorListener(Request r, String error) {
                super.onErrorListener(r, error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // animator stays null until a code request has succeeded. Cancelling stops its listeners
        // from writing to the button after the activity is gone.
        if (animator != null) {
            animator.cancel();
        }
        super.onDestroy();
    }
}
