/*
 * Paged list of the roadbooks the signed-in user has made, built on the single-type adapter.
 * generateRequest builds the first-page query, and the more and refresh hooks change its page
 * field. translate pulls the rows out of each response, and binding fills each row and wires up
 * its open and delete actions. The constructor starts the first load itself.
 */
package com.dc.tuer.roadbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dc.tuer.R;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.ResponseList;
import com.dc.tuer.bean.RoadbookInfoBean;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.roadbook.activity.MakeRoadBookInfoActivity;
import com.melrono.adapter.SingleAdapterForRecycler;
import com.melrono.base.CommonViewHolder;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;

import java.util.List;

public class MakeRoadAdapter extends SingleAdapterForRecycler<RoadbookInfoBean,Response<ResponseList<RoadbookInfoBean>>> {

    public MakeRoadAdapter(Context context) {
        super(context, R.layout.item_make_roadbook, false);
        refresh();
    }

    @Override
    public Request generateRequest() {
        Request r = Request.obtain("GET", "/road/list");
        r.put("page", 1);
        r.put("pageSize", 10);
        // The list is filtered by the current user's uid, so a user must already be signed in when
        // this adapter is built.
        r.put("uid", UserManager.getInstance().getUser().uid);
        return r;
    }

    @Override
    public void binding(int position, RoadbookInfoBean data, CommonViewHolder holder) {
        Glide.with(mContext).load(data.image).into((ImageView) holder.getView(R.id.img));
        holder.setText(R.id.address,data.title);
        holder.setText(R.id.name,data.nickname);
        Glide.with(mContext).load(data.avatar).into((ImageView) holder.getView(R.id.img_head));
        // Distance gets a "km" suffix appended directly, so 3.5 becomes "3.5km"; the counts below
        // are turned into text by concatenating them with an empty string.
        holder.setText(R.id.distance,data.distance+"km");
        holder.setText(R.id.zan_num,""+data.upTotal);
        holder.setText(R.id.look_num,""+data.viewTotal);
        holder.setText(R.id.com_num,""+data.replyTotal);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MakeRoadBookInfoActivity.class);
                // The detail screen receives only the roadbook id, under the "roadId" extra.
                intent.putExtra("roadId",data.roadId);
                mContext.startActivity(intent);
            }
        });
        holder.getView(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Request request = Request.obtain("GET", "/road/delete");
                request.put("roadId", data.roadId);
                // Deleting identifies the user by the session ticket, while the list request uses
                // the uid.
                request.put("ticket", UserManager.getInstance().getTicket());
                request.start();
                request.setListener(new SimpleListener<Response>() {
                    @Override
                    public void onResponseListener(Request r, Response result) {
                        // Only a 200 status reloads the list; with any other status the row stays
                        // where it is.
                        if (result.status == 200) {
                            MakeRoadAdapter.this.refresh();
                        }
                    }
                });
            }
        });
    }

    @Override
    public List<RoadbookInfoBean> translate(Response<ResponseList<RoadbookInfoBean>> result) {
        // Rows come from the list nested inside the response's data field.
        return result.data.list;
    }

    @Override
    public void getMoreDataRequest(Request r) {
        // Loading more increments the page on the same request, so after the first load of page 1
        // the next call asks for page 2, then page 3.
        r.increment("page", 1);
    }

    @Override
    public void getRefreshDataRequest(Request r) {
        // A refresh sets paging back to the first page.
        r.put("page", 1);
    }
}
