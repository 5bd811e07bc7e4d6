/*
 * Shows a swipe-to-refresh list backed by AllForumAdapter for one integer forum type. getInstance
 * puts the type into the arguments, the @LocalData field receives it, and alreadyPrepared builds
 * the adapter with it. A pull gesture and a RefreshForumList event both call the adapter's
 * refresh.
 */
package com.dc.tuer.home.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.dc.tuer.R;
import com.dc.tuer.bean.notificationbean.RefreshForumList;
import com.dc.tuer.home.adapter.AllForumAdapter;
import com.dc.tuer.util.RecyclerItemDecoration.SpaceItemDecoration;
import com.melrono.annotation.Bind;
import com.melrono.annotation.ContentView;
import com.melrono.annotation.Event;
import com.melrono.annotation.LocalData;
import com.melrono.app.FastFragment;
import com.melrono.utils.DensityUtils;

@ContentView(R.layout.frag_typeforum)
public class ForumTypeFragment extends FastFragment {
    public static final String ARG_INT_TYPE = "type";
    @Bind(R.id.refresh)
    SwipeRefreshLayout mRefresh;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @LocalData(ARG_INT_TYPE)
    int type;
    private AllForumAdapter forumAdapter;

    @Override
    protected void alreadyPrepared() {
        // The type field is read only once, here, so it must already be filled in. forumAdapter is
        // kept so the refresh listener and the event handler can reach it.
        recyclerView.setAdapter(forumAdapter = new AllForumAdapter(getContext(), type));
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forumAdapter.refresh();
            }
        });
        // Nothing in this class stops the refresh spinner, so the adapter is given the layout and
        // handles that itself.
        forumAdapter.setRefresh(mRefresh);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getContext(), 3)));
    }

    /**
     * 收到事件时刷新论坛列表
     */
    @Event
    private void freshList(RefreshForumList refresh) {
        forumAdapter.refresh();
    }

    public static ForumTypeFragment getInstance(int type) {
        Bundle bundle = new Bundle();
        ForumTypeFragment forumFragment = new ForumTypeFragment();
        bundle.putInt(ARG_INT_TYPE,type);
        forumFragment.setArguments(bundle);
        return forumFragment;
    }

}
