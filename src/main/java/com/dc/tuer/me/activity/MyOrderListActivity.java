/*
 * Order center list. It uses the act_my_article layout with its title replaced, fills the
 * RecyclerView from MyOrderAdapter, and hands the SwipeRefreshLayout to the adapter so a pull
 * gesture calls the adapter's refresh.
 */
package com.dc.tuer.me.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.tuer.R;
import com.dc.tuer.me.adapter.MyOrderAdapter;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastActivity;

@ContentView(R.layout.act_my_article)
public class MyOrderListActivity extends FastActivity {

    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.head)
    RelativeLayout head;
    @Bind(R.id.rec_list)
    RecyclerView recList;
    @Bind(R.id.refresh)
    SwipeRefreshLayout refresh;
    MyOrderAdapter myOrderAdapter;

    @Override
    protected void alreadyPrepared() {
        // The layout's title view is overwritten, so the reused layout shows the order screen's
        // title.
        title.setText("订单中心");
        myOrderAdapter=new MyOrderAdapter(this);
        recList.setAdapter(myOrderAdapter);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                myOrderAdapter.refresh();
            }
        });
        // The adapter gets the refresh layout after the listener is set, so it can show and hide
        // the indicator around its own loads.
        myOrderAdapter.setRefreshLayout(refresh);
    }
}
