/*
 * Lists the user's bicycle orders, ten per page, through the SingleAdapterForRecycler hooks. Each
 * row shows the route, the ride length, the vehicle number, the start time and the amount paid.
 */
package com.dc.tuer.me.adapter;

import android.content.Context;

import com.dc.tuer.R;
import com.dc.tuer.bean.OrderEndBean;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.ResponseList;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.util.DateUtil;
import com.melrono.adapter.SingleAdapterForRecycler;
import com.melrono.base.CommonViewHolder;
import com.melrono.net.Request;

import java.util.List;

public class MyOrderAdapter extends SingleAdapterForRecycler<OrderEndBean, Response<ResponseList<OrderEndBean>>> {

    public MyOrderAdapter(Context context) {
        super(context, R.layout.item_order, false);
        // Starts loading the first page as soon as the adapter is built.
        refresh();
    }

    @Override
    public Request generateRequest() {
        Request request=Request.obtain("GET","/order/bicycleList");
        request.put("ticket", UserManager.getInstance().getTicket());
        request.put("page",1);
        request.put("pageSize",10);
        return request;
    }

    @Override
    public void binding(int position, final OrderEndBean data, CommonViewHolder holder) {
        // The route reads from->to using the two points' names. Both points must be non-null.
        holder.setText(R.id.order_name,data.fromPoint.name+"->"+data.toPoint.name);
        // useTime is turned into readable text by DateUtil.parseMillisecone and joined with the
        // vehicle number.
        holder.setText(R.id.order_dec,"骑行时长"+ DateUtil.parseMillisecone(data.useTime)+"|车辆编号"+data.no);
        holder.setText(R.id.order_time,data.startTime);
        // The amount is shown with a leading minus sign; for example, 3.5 is shown as -3.5.
        holder.setText(R.id.price,"-"+data.payMoney);
    }

    @Override
    public List<OrderEndBean> translate(Response<ResponseList<OrderEndBean>> result) {
        return result.data.list;
    }

    @Override
    public void getMoreDataRequest(Request request) {
        request.increment("page",1);
    }

    @Override
    public void getRefreshDataRequest(Request request) {
        request.put("page",1);
    }
}
