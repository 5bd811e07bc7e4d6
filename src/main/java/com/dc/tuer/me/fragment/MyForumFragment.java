/*
 * Lists the user's articles in a pull-to-refresh list. alreadyPrepared attaches a new
 * MyForumAdapter to the recycler view, routes each swipe to the adapter's refresh, and then passes
 * the refresh layout to the adapter.
 */
package com.dc.tuer.me.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.dc.tuer.R;
import com.dc.tuer.me.adapter.MyForumAdapter;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastFragment;

/**
 * 我的文章
 */
@ContentView(R.layout.frag_typeforum)
public class MyForumFragment extends FastFragment {

    @Bind(R.id.refresh)
    SwipeRefreshLayout refresh;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    private MyForumAdapter myForumAdapter;

    @Override
    protected void alreadyPrepared() {
        // Assigning the field inside the call keeps the adapter reachable from the swipe listener.
        recyclerView.setAdapter(myForumAdapter = new MyForumAdapter(getContext()));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                myForumAdapter.refresh();
            }
        });
        myForumAdapter.setRefresh(refresh);
    }
}
