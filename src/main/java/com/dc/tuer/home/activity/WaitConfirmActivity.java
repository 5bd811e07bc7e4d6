/*
 * Shows a countdown progress widget: alreadyPrepared sets it to 100 seconds in milliseconds and
 * starts it with an empty finish listener, so nothing happens when it completes.
 */
package com.dc.tuer.home.activity;

import com.dc.tuer.R;
import com.dc.tuer.util.widget.CountDownProgress;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastActivity;

@ContentView(R.layout.act_test)
public class WaitConfirmActivity extends FastActivity{
    @Bind(R.id.countdownProgress)
    CountDownProgress countDownProgress;
    @Override
    protected void alreadyPrepared() {
        countDownProgress.setCountdownTime(1000*100);
        countDownProgress.startCountDownTime(new CountDownProgress.OnCountdownFinishListener() {
            @Override
            public void countdownFinished() {
            }
        });
    }
}
