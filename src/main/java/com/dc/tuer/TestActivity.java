package com.dc.tuer;

import android.os.Handler;
import android.widget.Chronometer;
import android.widget.TextView;

import com.dc.tuer.util.widget.CountDownProgress;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastActivity;

@ContentView(R.layout.act_test)
public class TestActivity extends FastActivity {

    @Bind(R.id.tv_time)
    TextView time;
    @Bind(R.id.chronometer)
    Chronometer chronometer;
    @Bind(R.id.countdownProgress)
    CountDownProgress countDownProgress;
    /**
     * Seconds counted by runnable and shown in time.
     */
    private int recLen = 0;

    //handler 类接受消息
    Handler handler = new Handler();
    //运行
    Runnable runnable = new Runnable() {
        // Re-posts itself every 1000 ms, so it keeps ticking until it is removed from handler.
        @Override
        public void run() {
            //handler自带方法实现定时器
            recLen++;
            time.setText(recLen + "");
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void alreadyPrepared() {
        //参数单位毫秒
        countDownProgress.setCountdownTime(10*1000);

    }

    private void starts(){

        countDownProgress.startCountDownTime(new CountDownProgress.OnCountdownFinishListener() {
            @Override
            public void countdownFinished() {

            }
        });
        // Delay 0 runs the first tick on the next looper pass.
        handler.postDelayed(runnable, 0);
    }
}
