/*
 * Shows route books handed to it by the caller in the route row layout, without making any request
 * of its own. Each row shows the cover image and the distance in km, and a click opens
 * RecommendRoadBookInfoActivity for that route.
 */
package com.dc.tuer.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dc.tuer.R;
import com.dc.tuer.bean.RoadbookInfoBean;
import com.dc.tuer.home.activity.RecommendRoadBookInfoActivity;
import com.melrono.adapter.FastAdapterForRecycler;
import com.melrono.base.CommonViewHolder;

public class RidingRouteAdapter extends FastAdapterForRecycler<RoadbookInfoBean> {
    public RidingRouteAdapter(Context context) {
        super(context, R.layout.item_riding_route);
    }

    @Override
    public void binding(int position, final RoadbookInfoBean data, CommonViewHolder holder) {
        Glide.with(mContext).load(data.image).into((ImageView) holder.getView(R.id.img));
        // Only the image and the distance are bound; the layout's title view is not written by
        // this adapter.
        holder.setText(R.id.distance, data.distance + "km");

        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RecommendRoadBookInfoActivity.class);
                // The detail screen receives the route's roadId under the key "roadid".
                intent.putExtra("roadid", data.roadId);
                mContext.startActivity(intent);
            }
        });
    }
}
