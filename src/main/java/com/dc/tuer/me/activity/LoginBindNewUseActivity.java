/*
 * Lets a user who arrived with a verify token create a new account bound to a phone number. On
 * open it shows an information dialog and retitles the shared layout, then the user asks for an
 * SMS code through getcode and submits through register. getcode starts a 60-second countdown on
 * the code button before sending a "reg" code request. register checks the phone and password
 * locally and posts phone, code, password and token to /user/bindNewAccount. countdownAnima is
 * shared between getcode and onDestroy so a running countdown is stopped when the screen is
 * destroyed.
 */
package com.dc.tuer.me.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dc.tuer.MainActivity;
import com.dc.tuer.R;
import com.dc.tuer.base.BaseActivity;
import com.dc.tuer.bean.Response;
import com.dc.tuer.manager.user.User;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.util.ToastUtil;
import com.dc.tuer.util.widget.BindUserDailog;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.LocalData;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;
import com.melrono.net.SimpleListener2;
import com.melrono.utils.Utils;

import java.util.List;

@ContentView(R.layout.act_register)
public class LoginBindNewUseActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.head)
    RelativeLayout head;
    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.get_checknum)
    TextView getChecknum;
    @BindView(R.id.check_num)
    EditText checkNum;
    @BindView(R.id.edt_password)
    EditText edtPassword;
    @BindView(R.id.sec_edt_password)
    EditText secEdtPassword;
    @BindView(R.id.rl_go)
    RelativeLayout rlGo;
    private String phone_checknum;

    @LocalData(ARG_STRING_TOKEN)
    String
            verify_token;
    /**
     * Key shared with the launching screen, so changing it here alone would leave verify_token
     * unset.
     */
    public static final String ARG_STRING_TOKEN="verify_token";
    private BindUserDailog bindUserDailog;
    /**
     * Holds the most recent countdown so onDestroy can cancel it; each getcode call that passes
     * the phone check replaces it with a new animator.
     */
    private ValueAnimator countdownAnima;

    @Override
    protected void alreadyPrepared() {
            super.alreadyPrepared();
        // Created and shown every time the screen is prepared; the only listener set on it just
        // dismisses it.
        bindUserDailog = new BindUserDailog(this);
        bindUserDailog.show();
        bindUserDailog.setknowistnet(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindUserDailog.dismiss();
            }
        });
        title.setText("绑定手机号");
        tvLogin.setVisibility(View.GONE);

    }

    /**
     * tv_login is in the bound id list but has no case in the switch, so a click on it falls
     * through with no action.
     */
    @OnClick({R.id.img_back, R.id.get_checknum, R.id.rl_go, R.id.tv_login})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.get_checknum:
                getcode(getChecknum);
                break;
            case R.id.rl_go:
                register();

                break;
        }
    }

    /**
     * Checks run in a fixed order: phone first, then password length, then the repeat password,
     * and each failure marks only that field and returns before any request is built. A
     * 5-character password such as "abcde" fails the length check even if both fields match. The
     * SMS code is not checked locally and is sent exactly as typed, even when empty.
     */
    private void register() {
        String phonenum = phone.getText().toString();
        if(TextUtils.isEmpty(phonenum)||!Utils.isPhoneNumber(phonenum)){
            phone.setError("请输入正确的手机号");
            phone.requestFocus();
            return;
        }
        String password = edtPassword.getText().toString();
        String secondPassWord = secEdtPassword.getText().toString();
        if(TextUtils.isEmpty(password)||password.length()<6){
            edtPassword.setError("密码格式不正确");
            return;
        }
        if(!secondPassWord.equals(password)){
            secEdtPassword.setError("两次密码不一致");
            return;
        }
        // The four fields go in the POST body; verify_token may be null if the screen was opened
        // without the extra.
        Request request = Request.obtain("POST", "/user/bindNewAccount");
        request.put("mobile", phonenum);
        request.put("code", checkNum.getText().toString());
        request.put("password", password);
        request.put("verify_token",verify_token);
        net(request);
        request.setListener(new SimpleListener2<Response<User>, Response>() {

            @Override
            public void onResponseListener(Request r, Response<User> result, Response errorResponse) {
                // When result is null, the message shown to the user comes from errorResponse.
                if(result==null){
                    ToastUtil.showToast(errorResponse.msg);
                }else{
                    // The returned user is stored first so MainActivity starts logged in, and
                    // finish() keeps the back button from returning to this form.
                    UserManager.getInstance().login(result.data);

                    startActivity(MainActivity.class);
                    finish();
                }
            }
        });

    }

    /**
     * Validates the phone with the same rule as register, so an invalid number neither starts the
     * countdown nor sends a request.
     */
    private void getcode(final TextView v) {
        String phonenum = phone.getText().toString();
        if(TextUtils.isEmpty(phonenum)||!Utils.isPhoneNumber(phonenum)){
            phone.setError("请输入正确的手机号");
            phone.requestFocus();
            return;
        }
        // Counts 60 down to 0 linearly over 60000 ms, so the shown value drops about one per
        // second; after 15 seconds the button reads 45. The update listener fires per frame, so
        // the same number is rewritten many times.
        countdownAnima = ValueAnimator.ofInt(60, 0);
        countdownAnima.setInterpolator(new LinearInterpolator());
        countdownAnima.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // On a ValueAnimator this also runs after cancel(), so cancelling in onDestroy
                // restores the label and enables the button as well.
                super.onAnimationEnd(animation);
                v.setText("获取验证码");
                v.setEnabled(true);
            }
        });
        countdownAnima.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.setText("验证码(" + animation.getAnimatedValue().toString() + ")秒");
            }
        });
        countdownAnima.setDuration(60000);
        countdownAnima.start();
        // Disabled immediately, before the request, so repeated taps cannot start parallel
        // countdowns while the code request is pending.
        v.setEnabled(false);

        Request request = Request.obtain("GET", "/user/getMobileCode");
        request.add("mobile", phonenum);
        // "reg" asks for a registration code; the existing-user bind screen sends "bind" to the
        // same endpoint.
        request.add("type", "reg");
        net(request);
        request.setListener(new SimpleListener<Response<List<String>>>() {
            @Override
            public void onResponseListener(Request r, Response<List<String>> result) {
                // The button is already disabled since the countdown started. onAnimationEnd enables
                // it again when the countdown finishes.
                v.setEnabled(false);
            }

            @Override
            public void onErrorListener(Request r, String error) {
                // Only the default error handling runs; the countdown keeps going, so the button
                // stays disabled until it ends even if no code was sent.
                super.onErrorListener(r, error);

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null when getcode never passed its phone check on this screen.
        if (countdownAnima != null) {
            countdownAnima.cancel();
        }
        super.onDestroy();
    }
}
