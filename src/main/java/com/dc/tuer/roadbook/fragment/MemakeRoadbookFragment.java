/*
 * Shows the roadbooks the user made in a swipe-to-refresh list; unlike the other list pages, it
 * adds no item spacing.
 */
package com.dc.tuer.roadbook.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.dc.tuer.R;
import com.dc.tuer.roadbook.adapter.MakeRoadAdapter;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastFragment;

/**
 * 我的制作碎片
 */
@ContentView(R.layout.recycview_list)
public class MemakeRoadbookFragment extends FastFragment {
    @Bind(R.id.rec_list)
    RecyclerView recList;
    @Bind(R.id.refresh)
    SwipeRefreshLayout refreshLayout;
    MakeRoadAdapter makeRoadAdapter;
    @Override
    protected void alreadyPrepared() {
        // MakeRoadAdapter starts its first load in its own constructor, so no explicit refresh is
        // needed here.
        recList.setAdapter(makeRoadAdapter=new MakeRoadAdapter(getContext()));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down reloads through the same adapter the list is showing.
                makeRoadAdapter.refresh();
            }
        });
        makeRoadAdapter.setRefreshLayout(refreshLayout);
    }
}
