/*
 * Shows the recommended roadbooks in a swipe-to-refresh list. The setup matches the collection
 * page: 10dp of top spacing on each item, the adapter kept in a field so the pull listener can
 * reach it, and the refresh layout passed to the adapter.
 */
package com.dc.tuer.roadbook.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.dc.tuer.R;
import com.dc.tuer.home.adapter.RoadBookListAdapter;
import com.dc.tuer.util.RecyclerItemDecoration.RecyclerViewSpacesItemDecoration;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastFragment;
import com.melrono.utils.DensityUtils;

import java.util.HashMap;

/**
 * 推荐列表
 */
@ContentView(R.layout.recycview_list)
public class RecommendRoadbookFragment extends FastFragment {
    RoadBookListAdapter roadBookListAdapter;
    @Bind(R.id.rec_list)
    RecyclerView recyclerView;
    @Bind(R.id.refresh)
    SwipeRefreshLayout refreshLayout;
    @Override
    protected void alreadyPrepared() {
        HashMap<String,Integer> decorationMap = new HashMap<>();
        // The spacing is given in dp and converted to pixels for the current screen density.
        decorationMap.put("top_decoration", DensityUtils.dp2px(getContext(),10));
        recyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(decorationMap));
        // The field is assigned inline, so it is already set before the listener below can fire.
        recyclerView.setAdapter(roadBookListAdapter=new RoadBookListAdapter(getContext()));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                roadBookListAdapter.refresh();
            }
        });
        roadBookListAdapter.setRefreshLayout(refreshLayout);
    }
}
