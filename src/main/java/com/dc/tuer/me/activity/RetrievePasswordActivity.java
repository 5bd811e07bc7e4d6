/*
 * Drives a password-reset screen in two steps: a code button checks the phone field, runs a
 * 60-second countdown on itself and asks the server to send a code of type findpwd. A submit
 * button then sends the phone, the code and the new password to the reset endpoint. Both requests
 * are built with Request.obtain, passed to the base class's net method and answered by a
 * SimpleListener that shows a toast. The countdown animator is kept in a field so that onDestroy
 * can cancel it.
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

import com.dc.tuer.R;
import com.dc.tuer.base.BaseActivity;
import com.dc.tuer.bean.Response;
import com.dc.tuer.util.ToastUtil;
import com.melrono.annotation.ContentView;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;
import com.melrono.utils.Utils;

import java.util.List;

@ContentView(R.layout.act_retrieve_password)
public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener{

    @BindView(R.id.head)
    RelativeLayout head;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.get_checknum)
    TextView getChecknum;
    @BindView(R.id.edt_password)
    EditText edtPassword;
    @BindView(R.id.sec_edt_password)
    EditText secEdtPassword;
    @BindView(R.id.check_num)
    EditText checkNum;
    @BindView(R.id.rl_go)
    RelativeLayout rlGo;
    String checknum;
    /**
     * Stays null until the first valid code request. After that it holds the latest countdown,
     * which onDestroy stops.
     */
    private ValueAnimator countdownAnima;

    @Override
    protected void alreadyPrepared() {
        super.alreadyPrepared();
    }

    /**
     * Only a non-empty number that also passes Utils.isPhoneNumber starts the countdown and the
     * request. Any other input puts an error on the phone field and moves focus to it, and the
     * button stays enabled.
     */
    private void countdownTime(final TextView v) {
        final String phonenum=phone.getText().toString();
        edtPassword.getText().toString();
        if(!TextUtils.isEmpty(phonenum)&& Utils.isPhoneNumber(phonenum)){
            // Counts from 60 down to 0 over 60 000 ms with a linear interpolator, so the label
            // drops by one each second. For example, 15 s in, the label shows 45.
            countdownAnima=ValueAnimator.ofInt(60,0);
            countdownAnima.setInterpolator(new LinearInterpolator());
            // Animator calls onAnimationEnd after a normal finish and also after cancel(). Either
            // way the button label is restored and the button can be tapped again.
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
                    // Fires once per animation frame, so the same integer can be written several
                    // times before it changes.
                    v.setText("验证码("+animation.getAnimatedValue().toString()+")秒");
                }
            });
            countdownAnima.setDuration(60*1000);
            countdownAnima.start();
            // block further requests until the countdown ends
            v.setEnabled(false);
            Request request=Request.obtain("GET","/user/getMobileCode");
            request.add("mobile",phonenum);
            request.add("type","findpwd");
            net(request);
           request.setListener(new SimpleListener<Response<List<String>>>() {
               @Override
               public void onResponseListener(Request r, Response<List<String>> result) {
                   // Status 200 means the code was sent. Any other status shows the server's msg
                   // text instead.
                   if (result.status==200){
                       ToastUtil.showToast("验证码发送成功");
                   }else {
                       ToastUtil.showToast(result.msg);
                       }
               }

               @Override
               public void onErrorListener(Request r, String error) {
                   super.onErrorListener(r, error);
               }
           });
        } else{
            phone.setError("请输入正确的手机号");
            phone.requestFocus();
        }
    }

    /**
     * ButterKnife routes clicks on the three bound views to this method, which dispatches on the
     * view id.
     */
    @OnClick({R.id.img_back, R.id.get_checknum, R.id.rl_go})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                RetrievePasswordActivity.this.finish();
                break;

             case R.id.get_checknum:
                 countdownTime(getChecknum);
                break;
            case R.id.rl_go:
                 findPasssWord();
                break;
        }
    }

    /**
     * Checks run in order. An empty code is reported first. Next, both password fields must be
     * non-empty and equal; otherwise the error goes on the first password field and nothing is
     * sent.
     */
    private void findPasssWord() {
        String psd=edtPassword.getText().toString();
        String secPsd=secEdtPassword.getText().toString();
        if (TextUtils.isEmpty(checkNum.getText().toString())){
            ToastUtil.showToast("验证码不得为空！");
        }else {
            if (!TextUtils.isEmpty(psd)&&!TextUtils.isEmpty(secPsd)&&psd.equals(secPsd)){
                Request request=Request.obtain("POST","/user/findPassword");
                request.add("mobile",phone.getText().toString());
                request.add("code",checkNum.getText().toString());
                request.add("password",psd);
                net(request);
                request.setListener(new SimpleListener<Response<List<String>>>() {
                    @Override
                    public void onResponseListener(Request r, Response<List<String>> result) {
                        // Both branches show the server message. Only status 200 also closes the
                        // screen.
                        if (result.status!=200){
                            ToastUtil.showToast(result.msg);
                        }else {
                            ToastUtil.showToast(result.msg);
                            RetrievePasswordActivity.this.finish();
                        }
                    }
                });
            }else {
                edtPassword.setError("密码错误");
            }
        }

    }

    @Override
    protected void onDestroy() {
        // A null check is needed because the animator exists only after a valid code request.
        // Cancelling also triggers the end listener, which restores the button.
        if (countdownAnima != null) {
            countdownAnima.cancel();
        }
        super.onDestroy();
    }
}
