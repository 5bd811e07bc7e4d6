/*
 * Lists the user's collected route books (GET /user_collect/list with type 3), ten per page, using
 * the route row layout. The base adapter takes its request from generateRequest and moves the page
 * through the refresh and more hooks. translate hands it the rows from each response, and the
 * constructor starts the first load.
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
import com.dc.tuer.manager.location.LocationManager;
import com.dc.tuer.manager.user.UserManager;
import com.melrono.adapter.SingleAdapterForRecycler;
import com.melrono.base.CommonViewHolder;
import com.melrono.net.Request;

import java.util.List;

public class CollectRoadBookAdapter extends SingleAdapterForRecycler<RoadbookInfoBean, Response<ResponseList<RoadbookInfoBean>>> {

    public CollectRoadBookAdapter(Context context) {
        super(context, R.layout.item_riding_route, false);
        refresh();
    }

    @Override
    public Request generateRequest() {
        Request request = Request.obtain("GET", "/user_collect/list");
        request.put("type", 3);
        // The user's ticket and the current longitude and latitude are read once, when the request
        // is built; getLocation() must not return null at that point.
        request.put("ticket", UserManager.getInstance().getTicket());
        request.put("lng", LocationManager.getInstance().getLocation().longitude);
        request.put("lat", LocationManager.getInstance().getLocation().latitude);
        request.put("page", 1);
        request.put("pageSize", 10);
        return request;
    }

    @Override
    public void binding(int position, final RoadbookInfoBean data, CommonViewHolder holder) {
        Glide.with(mContext).load(data.image).into((ImageView) holder.getView(R.id.img));
        holder.setText(R.id.title, data.title);
        // The distance is shown with a km suffix, e.g. 12.5 becomes "12.5km".
        holder.setText(R.id.distance, data.distance + "km");

        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecommendRoadBookInfoActivity.class);
                intent.putExtra("roadid", data.roadId);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public List<RoadbookInfoBean> translate(Response<ResponseList<RoadbookInfoBean>> result) {
        // Every response passed here must carry data; its list becomes the rows for that page.
        return result.data.list;
    }

    @Override
    public void getMoreDataRequest(Request request) {
        // Loading more moves the page from 1 to 2, then to 3, and so on.
        request.increment("page", 1);
    }

    @Override
    public void getRefreshDataRequest(Request request) {
        // A refresh starts again from page 1.
        request.put("page", 1);
    }
}
