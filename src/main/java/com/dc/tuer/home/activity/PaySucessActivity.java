/*
 * Payment-success screen that binds its views and does no setup work. The only action opens
 * AddTravelDiaryActivity, bound to a literal numeric resource id instead of an R.id constant.
 */
package com.dc.tuer.home.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.tuer.R;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastActivity;

/**
 * 支付成功
 */
@ContentView(R.layout.act_paysucess)
public class PaySucessActivity extends FastActivity {

    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.tv1)
    TextView tv1;
    @Bind(R.id.tv_suc)
    TextView tvSuc;
    @Bind(R.id.img_sucess)
    ImageView imgSucess;
    @Bind(R.id.tv2)
    TextView tv2;
    @Bind(R.id.tv_add)
    TextView tvAdd;
    @Bind(R.id.head)
    RelativeLayout head;

    @Override
    protected void alreadyPrepared() {

    }
    /**
     * The method is found through this raw numeric id, so it only fires if the number matches a
     * view in act_paysucess.
     */
    @Bind(2131689659)
    private void jumpAddTrip() {
        startActivity(AddTravelDiaryActivity.class);
    }
}
