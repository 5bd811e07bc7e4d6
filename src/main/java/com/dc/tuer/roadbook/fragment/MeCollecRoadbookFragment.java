/*
 * Shows the user's collected roadbooks in a swipe-to-refresh list with 10dp of top spacing on each
 * item. The list reloads on a pull gesture and also whenever a collection change event arrives.
 */
package com.dc.tuer.roadbook.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.dc.tuer.R;
import com.dc.tuer.bean.notificationbean.CollectionChange;
import com.dc.tuer.home.adapter.CollectRoadBookAdapter;
import com.dc.tuer.util.RecyclerItemDecoration.RecyclerViewSpacesItemDecoration;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.Event;
import com.melrono.app.FastFragment;
import com.melrono.utils.DensityUtils;

import java.util.HashMap;

/**
 * 我的收藏碎片
 */
@ContentView(R.layout.recycview_list)
public class MeCollecRoadbookFragment extends FastFragment {
    @Bind(R.id.rec_list)
    RecyclerView recList;
    @Bind(R.id.refresh)
    SwipeRefreshLayout refresh;
    CollectRoadBookAdapter collectRoadBookAdapter;
    @Override
    protected void alreadyPrepared() {
        HashMap<String,Integer> decorationMap = new HashMap<>();
        // The dp value is converted to pixels for the current screen density, so 10dp becomes 30px
        // on a density-3 screen.
        decorationMap.put("top_decoration", DensityUtils.dp2px(getContext(),10));
        recList.addItemDecoration(new RecyclerViewSpacesItemDecoration(decorationMap));
        // The adapter is assigned to a field here because both the pull listener and the event
        // handler below reach it through that field.
        recList.setAdapter(collectRoadBookAdapter=new CollectRoadBookAdapter(getContext()));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                collectRoadBookAdapter.refresh();
            }
        });
        collectRoadBookAdapter.setRefreshLayout(refresh);
    }
    @Event
    private void refList(CollectionChange collectionChange){
        collectRoadBookAdapter.refresh();
    }
}
