/*
 * Lists nearby parking points on the act_my_article layout, titled "停车点". NearParkingAdapter loads
 * the items. A pull-to-refresh delegates to the adapter's refresh, and the adapter is also given
 * the swipe layout.
 */
package com.dc.tuer.home.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.tuer.R;
import com.dc.tuer.me.adapter.NearParkingAdapter;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastActivity;

/**
 * 周边停车点
 */
@ContentView(R.layout.act_my_article)
public class NearParkingPointActivity extends FastActivity
{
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
    NearParkingAdapter nearParkingAdapter;

    @Override
    protected void alreadyPrepared()
    {
        title.setText("停车点");
        recList.setAdapter(nearParkingAdapter = new NearParkingAdapter(this));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
               nearParkingAdapter.refresh();
            }
        });
        // The adapter receives the swipe layout once the refresh listener has been set on it.
        nearParkingAdapter.setRefreshLayout(refresh);
    }

    @Bind(R.id.img_back)
    private void fin()
    {
        finish();
    }
}
