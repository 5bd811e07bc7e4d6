/*
 * Shows the coupon list in a RecyclerView with a top spacing decoration. CouponAdapter owns the
 * data and the SwipeRefreshLayout, and a pull gesture calls the adapter's refresh.
 */
package com.dc.tuer.me.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dc.tuer.R;
import com.dc.tuer.me.adapter.CouponAdapter;
import com.dc.tuer.util.RecyclerItemDecoration.RecyclerViewSpacesItemDecoration;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastActivity;
import com.melrono.utils.DensityUtils;

import java.util.HashMap;

@ContentView(R.layout.act_my_coupon)
public class MyCouponActivity extends FastActivity {

    @Bind(R.id.head)
    RelativeLayout head;
    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.search_name)
    EditText searchName;
    @Bind(R.id.rec_list)
    RecyclerView recList;
    @Bind(R.id.refresh)
    SwipeRefreshLayout refresh;
    CouponAdapter couponAdapter;
    @Override
    protected void alreadyPrepared() {
        // The "top_decoration" spacing is given in pixels: 10 dp becomes 30 px on a density-3
        // screen.
        HashMap<String, Integer> dec = new HashMap<>();
        dec.put("top_decoration", DensityUtils.dp2px(this, 10F));
        recList.addItemDecoration(new RecyclerViewSpacesItemDecoration(dec));
        couponAdapter = new CouponAdapter(this);
        recList.setAdapter(couponAdapter);
        // The adapter gets the refresh layout so it can drive the loading indicator for refreshes
        // it performs.
        couponAdapter.setRefreshLayout(refresh);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                couponAdapter.refresh();
            }
        });
    }

    /**
     * Runs for the img_back view and closes the screen.
     */
    @Bind(R.id.img_back)
    private void fin() {
        finish();
    }
}
