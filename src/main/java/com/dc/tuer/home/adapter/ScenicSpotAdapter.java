/*
 * Lists scenic spots with an image, a name and a distance from the user's current location. It
 * opens SpotInfoActivity with the spot's id when a spot is tapped. The distance is recomputed on
 * every bind from the location the LocationManager holds at that moment.
 */
package com.dc.tuer.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.dc.tuer.R;
import com.dc.tuer.bean.SpotBean;
import com.dc.tuer.home.activity.SpotInfoActivity;
import com.dc.tuer.manager.location.LocationManager;
import com.melrono.adapter.FastAdapterForRecycler;
import com.melrono.base.CommonViewHolder;

public class ScenicSpotAdapter extends FastAdapterForRecycler<SpotBean> {
    public ScenicSpotAdapter(Context context) {
        super(context, R.layout.item_scenic_spot);
    }

    @Override
    public void binding(int position, final SpotBean data, CommonViewHolder holder) {
        Glide.with(mContext).load(data.image).into((ImageView) holder.getView(R.id.img));
        holder.setText(R.id.name, data.name);
        LatLng spotLatLng = new LatLng(data.lat, data.lng);
        LatLng myLatLng = new LatLng(LocationManager.getInstance().getLocation().latitude,LocationManager.getInstance().getLocation().longitude);
                // The cast truncates rather than rounds, so 0.9 km shows as 0km and 12.7 km as
                // 12km.
                int  distance = (int) getDistance(spotLatLng,myLatLng); // 取整
                holder.setText(R.id.distance,""+distance+"km");
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SpotInfoActivity.class);
                intent.putExtra("spot_id", data.spotId);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Uses the spherical law of cosines for the great-circle distance in kilometres. For example,
     * two points one degree of latitude apart on the same meridian give acos(cos 1°) = 0.01745 rad
     * × 6371 ≈ 111.2 km.
     */
    public double getDistance(LatLng a , LatLng b){
        // 角度转换成弧度
        double radLat1 = 0.017453292519943295 * a.latitude;
        double radLat2 = 0.017453292519943295 * b.latitude;
        double radLng1 = 0.017453292519943295 * a.longitude;
        double radLng2 = 0.017453292519943295 * b.longitude;
        double s = Math.acos(Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLng2 - radLng1));
        s = s * 6371;  //地球半径，单位千米
        return s;
    }
}
