/*
 * Binds a verify token to an existing account identified by phone number and SMS code.
 * countdownTime checks the phone, runs a 60-second countdown on the code button and requests a
 * code of type "bind". The go button sends token, phone and code to /user/bindAccount with no
 * local checks. A non-null result logs the user in through UserManager and opens MainActivity.
 * onDestroy cancels the countdown held in countdownAnima.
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
import com.melrono.annotation.LocalData;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;
import com.melrono.net.SimpleListener2;
import com.melrono.utils.Utils;

import java.util.List;

@ContentView(R.layout.act_bindold_user)
public class LoginBindOldUserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Same key LoginBindUserActivity uses when it forwards the token to this screen.
     */
    public static final String ARG_STRING_TOKEN = "verify_token";
    @LocalData(ARG_STRING_TOKEN)
    String verify_token;
    /**
     * Set by countdownTime only after the phone check passes; read by onDestroy.
     */
    private ValueAnimator countdownAnima;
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
    @BindView(R.id.rl_go)
    RelativeLayout rlGo;

    @Override
    protected void alreadyPrepared() {
        super.alreadyPrepared();
    }

    @OnClick({R.id.img_back, R.id.rl_go, R.id.get_checknum})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.get_checknum:
                countdownTime(getChecknum);

                break;
            case R.id.rl_go:
                // Phone and code are read at click time and sent without validation, so empty
                // fields still reach the server and its error comes back through errorResponse.
                Request request = Request.obtain("GET", "/user/bindAccount");
                request.put("verify_token", verify_token);
                request.put("mobile", phone.getText().toString());
                request.put("code", checkNum.getText().toString());
                request.setListener(new SimpleListener2<Response<User>, Response>() {
                    @Override
                    public void onResponseListener(Request r, Response<User> result, Response errorResponse) {
                        // A null result shows errorResponse's message and leaves the user on this
                        // screen. Otherwise the user is logged in, MainActivity is started and
                        // this screen is finished.
                        if(result==null){
                            ToastUtil.showToast(errorResponse.msg);
                        }else{
                            UserManager.getInstance().login(result.data);
                            startActivity(MainActivity.class);
                            finish();
                        }

                    }

                    @Override
                    public void onErrorListener(Request r, String error) {
                        // Transport errors go only to the default handler; the user stays on this
                        // screen.
                        super.onErrorListener(r, error);
                    }
                });
                net(request);
                break;
        }
    }

    /**
     * Same phone rule as the go path of the new-account screen: an empty or invalid number marks
     * the field, focuses it and returns before the countdown starts.
     */
    private void countdownTime(final TextView v) {
        String phonenum = phone.getText().toString();
        String checknum = checkNum.getText().toString();
        if(TextUtils.isEmpty(phonenum)||!Utils.isPhoneNumber(phonenum)){
            phone.setError("请输入正确的手机号");
            phone.requestFocus();
            return;
        }
        // 60 to 0 over 60000 ms with a linear interpolator, about one unit per second, shown as
        // the button text on every frame.
        countdownAnima = ValueAnimator.ofInt(60, 0);
        countdownAnima.setInterpolator(new LinearInterpolator());
        countdownAnima.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs both on normal completion and after cancel(), restoring the label and
                // enabling the button.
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
        // Disabled before the request is sent, so a second tap cannot start another countdown
        // while the first is running.
        v.setEnabled(false);
 //type=bind
        Request request = Request.obtain("GET", "/user/getMobileCode");
        request.add("mobile", phonenum);
        // "bind" selects the bind code type, unlike "reg" on the new-account screen.
        request.add("type", "bind");
        net(request);
        request.setListener(new SimpleListener<Response<List<String>>>() {
            @Override
            public void onResponseListener(Request r, Response<List<String>> result) {
                // Keeps the button disabled; only the countdown's end listener enables it again.
                v.setEnabled(false);
            }

            @Override
            public void onErrorListener(Request r, String error) {
                // The countdown is not stopped on error, so the button stays disabled for the full
                // 60 seconds.
                super.onErrorListener(r, error);

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Null if the code button was never used or the phone check failed.
        if (countdownAnima != null) {
            countdownAnima.cancel();
        }
        super.onDestroy();
    }
}
