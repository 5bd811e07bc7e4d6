/*
 * Lists the user's coupons through SingleAdapterForRecycler. generateRequest builds the first-page
 * query with the user ticket. translate takes the rows out of the response. The two page hooks set
 * the page number for load-more and for refresh.
 */
package com.dc.tuer.me.adapter;

import android.content.Context;

import com.dc.tuer.R;
import com.dc.tuer.bean.CouponBean;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.ResponseList;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.util.DateUtil;
import com.melrono.adapter.SingleAdapterForRecycler;
import com.melrono.base.CommonViewHolder;
import com.melrono.net.Request;

import java.util.List;

public class CouponAdapter extends SingleAdapterForRecycler<CouponBean,Response<ResponseList<CouponBean>>> {
    public CouponAdapter(Context context) {
        super(context, R.layout.item_mycoupin, false);
        // Starts loading the first page as soon as the adapter is built.
        refresh();
    }

    @Override
    public Request generateRequest() {
        Request request= Request.obtain("GET","/user_coupon/list");
        request.put("ticket", UserManager.getInstance().getTicket());
        request.put("page",1);
        request.put("pageSize",10);
        return request;
    }

    @Override
    public void binding(int position, CouponBean data, CommonViewHolder holder) {
        holder.setText(R.id.money,""+data.price);
        // A minimum spend above zero shows the threshold text. Zero or less shows the
        // usable-directly text.
        if (data.minPrice>0){
            holder.setText(R.id.tiaojian,"满"+data.minPrice+"可用");
        }else {
            holder.setText(R.id.tiaojian,"可直接使用");
        }
        holder.setText(R.id.coupon_name,data.name);
        // Both timestamps are turned into strings before DateUtil.times formats them. The row
        // shows them joined by a dash.
        String stime= DateUtil.times(""+data.sTime);
        String etime=DateUtil.times(""+data.eTime);
        holder.setText(R.id.tv_time,stime+"-"+etime);
    }

    @Override
    public List<CouponBean> translate(Response<ResponseList<CouponBean>> result) {
        return result.data.list;
    }

    @Override
    public void getMoreDataRequest(Request request) {
        // Each load-more asks for the next page, for example from 1 to 2.
        request.increment("page",1);
    }

    @Override
    public void getRefreshDataRequest(Request request) {
        request.put("page",1);
    }
}
