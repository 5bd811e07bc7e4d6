/*
 * Deposit screen showing the current benefits. A confirmation dialog is built once when the screen
 * is prepared and shown when the refund row is tapped; its cancel button dismisses it.
 */
package com.dc.tuer.me.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.tuer.R;
import com.dc.tuer.util.widget.NotificationDailog;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastActivity;

/**
 * 我的押金
 */
@ContentView(R.layout.act_my_deposit)
public class MyDepositActivity extends FastActivity {


    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.head)
    RelativeLayout head;
    @Bind(R.id.img)
    ImageView img;
    @Bind(R.id.name)
    TextView name;
    @Bind(R.id.baoxian)
    TextView baoxian;
    @Bind(R.id.back_deposit)
    RelativeLayout backDeposit;

    NotificationDailog notificationDailog;
    @Override
    protected void alreadyPrepared() {
        // The newline splits the text over two lines.
        name.setText("您当前正在\n享受以下权益");
        // Built once and reused, so each tap on the refund row shows the same dialog instance.
        notificationDailog = new NotificationDailog(this);
        notificationDailog.setqxlistnet(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationDailog.dismiss();
            }
        });
        notificationDailog.setQurenlistnet(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }

        });
        // Sets the confirm button label, the question and the cancel button label, in that order.
        notificationDailog.setQdText("退押金");
        notificationDailog.setNotiText("您是否确认退出押金？");
        notificationDailog.setQxText("不退了");

    }

    /**
     * Tapping the refund row only shows the dialog; nothing else happens until a dialog button is
     * pressed.
     */
    @Bind(R.id.back_deposit)
    private void backDeposit() {
        notificationDailog.show();
    }
    @Bind(R.id.img_back)
    private void back(){
        finish();
    }
}
