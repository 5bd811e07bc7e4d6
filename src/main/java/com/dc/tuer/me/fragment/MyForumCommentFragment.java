/*
 * Lists replies in a pull-to-refresh list. alreadyPrepared creates a MyForumReplyAdapter for the
 * recycler view, makes each swipe call the adapter's refresh, and gives the refresh layout to the
 * adapter.
 */
package com.dc.tuer.me.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.dc.tuer.R;
import com.dc.tuer.me.adapter.MyForumReplyAdapter;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.app.FastFragment;

/**
 * 谁回复我的
 */
@ContentView(R.layout.frag_typeforum)
public class MyForumCommentFragment extends FastFragment {

    @Bind(R.id.refresh)
    SwipeRefreshLayout refresh;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    private MyForumReplyAdapter myForumReplyAdapter;

    @Override
    protected void alreadyPrepared() {

        // The adapter is kept in a field so the swipe listener, made just below, can reach it.
        recyclerView.setAdapter(myForumReplyAdapter = new MyForumReplyAdapter(getContext()));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                myForumReplyAdapter.refresh();
            }
        });
        myForumReplyAdapter.setRefreshLayout(refresh);
    }
}
