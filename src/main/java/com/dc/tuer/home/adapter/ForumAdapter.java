/*
 * Lists the sites of a Bean that SimpleMockProcessor reads from the bean.json asset rather than
 * from the network, using the forum row layout. binding only looks up the picture list and sets a
 * click listener with an empty body. The refresh and more hooks leave the request as it is.
 */
package com.dc.tuer.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dc.tuer.R;
import com.dc.tuer.bean.Bean;
import com.melrono.adapter.SingleAdapterForRecycler;
import com.melrono.base.CommonViewHolder;
import com.melrono.net.Request;
import com.melrono.net.SimpleMockProcessor;

import java.io.File;
import java.util.List;

public class ForumAdapter extends SingleAdapterForRecycler<Bean.SitesBean, Bean> {

    public ForumAdapter(Context context) {
        super(context, R.layout.item_forum, false);
        refresh();
    }

    @Override
    public Request generateRequest() {
        // The file is resolved against the app's assets through mContext, so no server is
        // contacted.
        return new Request(new SimpleMockProcessor(new File("bean.json"), mContext.getAssets()));
    }

    @Override
    public void binding(int position, final Bean.SitesBean data, CommonViewHolder holder) {
        RecyclerView recyclerView = holder.getView(R.id.rec_pic);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public List<Bean.SitesBean> translate(Bean result) {
        return result.getSites();
    }

    @Override
    public void getMoreDataRequest(Request request) {

    }

    @Override
    public void getRefreshDataRequest(Request request) {

    }
}
