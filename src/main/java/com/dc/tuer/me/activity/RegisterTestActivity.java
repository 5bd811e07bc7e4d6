/*
 * Registration screen that first checks the mobile number and asks /user/getMobileCode for a "reg"
 * code. Only after the server answers with status 200 does it disable the code button and run a
 * 60-second countdown on it. The register button checks the inputs and POSTs the mobile, code and
 * password to /user/register. On success the returned user is stored with UserManager.login and
 * MainActivity opens directly. The countdown animator is held in a field so onDestroy can cancel
 * it.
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
import com.melrono.annotation.ContentView;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;
import com.melrono.net.SimpleListener2;
import com.melrono.utils.Utils;

import java.util.List;

/**
 * 注册页面
 */

@ContentView(R.layout.act_register)
public class RegisterTestActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.img_back)
    ImageView imgBack;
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
    String phone_checknum;
    /**
     * Created only after a successful code request and null until then, which is why onDestroy
     * checks it.
     */
    private ValueAnimator countdownAnima;

    @Override
    protected void alreadyPrepared() {
        super.alreadyPrepared();
        Request request = Request.obtain("/user/register");
        request.add("mobile", phone.getText().toString());
    }

    @OnClick({R.id.img_back, R.id.get_checknum, R.id.rl_go, R.id.tv_login})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_go:
                register();
                break;
            case R.id.tv_login://已有账号，直接登陆
                // This screen is not finished here, so it stays on the back stack beneath the
                // login screen.
                startActivity(LoginActivityTest.class);
                break;
            case R.id.get_checknum:
                getcode(getChecknum);
                break;
        }

    }

    //获取手机验证码
    private void getcode(final TextView v) {
        String phonenum = phone.getText().toString();
        // An invalid or empty number only flags the field; no request is sent and no countdown
        // starts.
        if (TextUtils.isEmpty(phonenum) || !Utils.isPhoneNumber(phonenum)) {
            phone.setError("请输入正确的手机号");
            phone.requestFocus();
        } else {
            Request request = Request.obtain("GET", "/user/getMobileCode");
            request.add("mobile", phonenum);
            request.add("type", "reg");
            net(request);
            request.setListener(new SimpleListener<Response<List<String>>>() {
                @Override
                public void onResponseListener(Request r, final Response<List<String>> result) {
                    // Disabling and the countdown happen only on status 200, so a rejected request
                    // leaves the button usable for an immediate retry.
                    if (result.status == 200) {
                        v.setEnabled(false);
                        // Counts 60 down to 0 linearly over 60000 ms; fifteen seconds in, the
                        // label reads 验证码(45)秒.
                        countdownAnima = ValueAnimator.ofInt(60, 0);
                        countdownAnima.setInterpolator(new LinearInterpolator());
                        // onAnimationEnd also runs after cancel(), so the label and enabled state
                        // are restored however the countdown stops.
                        countdownAnima.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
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
                    }
                    // The server's message is shown for every response, whether or not the status
                    // is 200.
                    ToastUtil.showToast(result.msg);
                }

                @Override
                public void onErrorListener(Request r, String error) {
                    super.onErrorListener(r, error);
                }
            });
        }
    }

    private void register() {
        String phonenum = phone.getText().toString();
        if (TextUtils.isEmpty(phonenum) || !Utils.isPhoneNumber(phonenum)) {
            phone.setError("请输入正确的手机号");
            phone.requestFocus();
        } else {
            final String password = edtPassword.getText().toString();
            String secondPassWord = secEdtPassword.getText().toString();
            // Order here is phone, password of at least six characters, code, then confirmation;
            // only the first failure is reported.
            if (TextUtils.isEmpty(password) || password.length() < 6) {
                edtPassword.setError("密码格式不正确");
            } else {
                if (TextUtils.isEmpty(checkNum.getText().toString())) {
                    ToastUtil.showToast("请输入验证码");
                } else {
                    if (!secondPassWord.equals(password)) {
                        secEdtPassword.setError("两次密码不一致");
                    } else {
                        Request request = Request.obtain("POST", "/user/register");
                        request.add("mobile", phonenum);
                        request.add("code", checkNum.getText().toString());
                        request.add("password", password);
                        net(request);
                        request.setListener(new SimpleListener2<Response<User>, Response>() {
                            @Override
                            public void onResponseListener(Request r, Response<User> result, Response errorResponse) {
                                // A null result means no typed response was delivered, so the
                                // message carried by errorResponse is shown instead.
                                if (result == null) {
                                    ToastUtil.showToast(errorResponse.msg);
                                } else {
                                    // The new user is stored, MainActivity opens, and this screen
                                    // finishes so Back does not return to registration.
                                    UserManager.getInstance().login(result.data);//存储用户数据
                                    startActivity(MainActivity.class);
                                    finish();
                                }
                            }
                        });
                    }
                }
            }

        }


    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer updates the button after the activity is destroyed.
        if (countdownAnima != null) {
            countdownAnima.cancel();
        }
        super.onDestroy();
    }


}
