/*
 * Lists recommended route books (GET /road/list with isRecommend 1), ten per page. The base
 * adapter takes the request from generateRequest, pages it through the refresh and more hooks, and
 * gets each page's rows from translate. Rows show image, title and distance, and a click opens the
 * route's detail screen.
 */
package com.dc.tuer.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dc.tuer.R;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.ResponseList;
import com.dc.tuer.bean.RoadbookInfoBean;
import com.dc.tuer.home.activity.RecommendRoadBookInfoActivity;
import com.melrono.adapter.SingleAdapterForRecycler;
import com.melrono.base.CommonViewHolder;
import com.melrono.net.Request;

import java.util.List;

public class RoadBookListAdapter extends SingleAdapterForRecycler<RoadbookInfoBean, Response<ResponseList<RoadbookInfoBean>>> {
    public RoadBookListAdapter(Context context) {
        super(context, R.layout.item_riding_route, false);
        refresh();
    }

    @Override
    public Request generateRequest() {
        Request request = Request.obtain("GET", "/road/list");
        request.put("isRecommend", 1);
        request.put("page", 1);
        request.put("pageSize", 10);
        return request;
    }

    @Override
    public void binding(int position, final RoadbookInfoBean data, CommonViewHolder holder) {
        Glide.with(mContext).load(data.image).into((ImageView) holder.getView(R.id.img));
        holder.setText(R.id.title, data.title);
        holder.setText(R.id.distance, data.distance + "km");

        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecommendRoadBookInfoActivity.class);
                // The route is identified to the detail screen by roadId under the key "roadid".
                intent.putExtra("roadid", data.roadId);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public List<RoadbookInfoBean> translate(Response<ResponseList<RoadbookInfoBean>> result) {
        // Every response must carry data; its list becomes the next page of rows.
        return result.data.list;
    }

    @Override
    public void getMoreDataRequest(Request request) {
        // Loading more moves the page from 1 to 2, 2 to 3, and so on.
        request.increment("page", 1);
    }

    @Override
    public void getRefreshDataRequest(Request request) {
        // A refresh starts again from page 1.
        request.put("page", 1);
    }
}
