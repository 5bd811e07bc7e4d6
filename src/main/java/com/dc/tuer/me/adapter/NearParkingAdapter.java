/*
 * Lists parking points near the current location with a single unpaged request, which sends the
 * ticket and LocationManager's longitude and latitude. Both page hooks clear the inherited isMore
 * flag, so the list holds only what the first response returns. Tapping a row opens
 * LocationTestActivity with the point's coordinates and id.
 */
package com.dc.tuer.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dc.tuer.R;
import com.dc.tuer.bean.MLatLng;
import com.dc.tuer.bean.ParkingPointDate;
import com.dc.tuer.bean.Response;
import com.dc.tuer.manager.location.LocationManager;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.map.activity.LocationTestActivity;
import com.melrono.adapter.SingleAdapterForRecycler;
import com.melrono.base.CommonViewHolder;
import com.melrono.net.Request;

import java.util.List;

public class NearParkingAdapter extends SingleAdapterForRecycler<ParkingPointDate, Response<List<ParkingPointDate>>> {
    private AdapterView.OnItemClickListener mListener;
    public NearParkingAdapter(Context context) {
        super(context, R.layout.item_parking, false);
        refresh();
    }

    @Override
    public Request generateRequest() {
        Request request=Request.obtain("GET","/point/list");
        request.put("ticket", UserManager.getInstance().getTicket());
        // LocationManager must already hold a location when the request is built, because both
        // coordinates are read from it.
        request.put("lng", LocationManager.getInstance().getLocation().longitude);
        request.put("lat", LocationManager.getInstance().getLocation().latitude);
        return request;
    }

    @Override
    public void binding(int position, final ParkingPointDate data, CommonViewHolder holder) {
        holder.setText(R.id.name,data.name);
        holder.setText(R.id.distance,data.distance);

        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The point's coordinates are copied into an MLatLng. It is sent under latlng, and
                // the point id is sent under park_id.
                MLatLng latLng=new MLatLng();
                latLng.latitude=data.lat;
                latLng.longitude=data.lng;
                Intent intent=new Intent(mContext,LocationTestActivity.class);
                intent.putExtra("latlng",latLng);
                intent.putExtra("park_id",data.pointId);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public List<ParkingPointDate> translate(Response<List<ParkingPointDate>> result) {
        // Unlike the paged adapters, this response carries the list directly in data.
        return result.data;
    }

    @Override
    public void getMoreDataRequest(Request request) {
        // Clearing isMore on load-more means no further pages are requested. The request has no
        // page parameter to step.
        isMore=false;
    }

    @Override
    public void getRefreshDataRequest(Request request) {
        // A refresh also clears isMore, so one response stays the whole list.
        isMore=false;
    }
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }
}
