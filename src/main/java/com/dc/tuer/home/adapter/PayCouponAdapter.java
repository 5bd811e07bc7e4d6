/*
 * Lists the user's coupons (GET /user_coupon/list with the user's ticket), ten per page, and lets
 * one be picked. Each row shows the amount, the spending condition, the name and the validity
 * range. A row click reports the coupon's userCouponId and price to the registered
 * OnListItemClickListenerQuan, then marks that row as the selected one.
 */
package com.dc.tuer.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.dc.tuer.InterFace.OnListItemClickListenerQuan;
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

public class PayCouponAdapter extends SingleAdapterForRecycler<CouponBean, Response<ResponseList<CouponBean>>> {
    /**
     * Adapter position of the selected row; -1 means nothing is selected.
     */
    private int checkpos = -1;
    private OnListItemClickListenerQuan mListener;

    public PayCouponAdapter(Context context) {
        super(context, R.layout.item_paycoupin, false);
        refresh();
    }

    @Override
    public Request generateRequest() {
        Request request = Request.obtain("GET", "/user_coupon/list");
        request.put("ticket", UserManager.getInstance().getTicket());
        request.put("page", 1);
        request.put("pageSize", 10);

        return request;
    }

    @Override
    public void binding(final int position, final CouponBean data, CommonViewHolder holder) {
        holder.setText(R.id.money, "" + data.price);
        // A positive minPrice shows "满{minPrice}可用" (usable once spending reaches it), e.g. 100
        // gives 满100可用; zero or less shows "可直接使用" (usable directly).
        if (data.minPrice > 0) {
            holder.setText(R.id.tiaojian, "满" + data.minPrice + "可用");
        } else {
            holder.setText(R.id.tiaojian, "可直接使用");
        }
        holder.setText(R.id.coupon_name, data.name);
        // sTime and eTime are turned into strings, formatted by DateUtil.times, and joined as
        // start-end.
        String stime = DateUtil.times("" + data.sTime);
        String etime = DateUtil.times("" + data.eTime);
        holder.setText(R.id.tv_time, stime + "-" + etime);
        CheckBox checkBox = holder.getView(R.id.select_flag);
        // Disabled so the checkbox cannot be toggled on its own; it only mirrors checkpos.
        checkBox.setEnabled(false);
        if (position == checkpos) {

            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);

        }


        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click neither reports anything nor changes the
                // selection.
                if (mListener != null) {
                    mListener.onItemClickListener(position, v, data.userCouponId,data.price);
                    checkpos = position;
                    // Rebinding every row unchecks the previous choice, so at most one checkbox is
                    // checked.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public List<CouponBean> translate(Response<ResponseList<CouponBean>> result) {
        return result.data.list;
    }

    @Override
    public void getMoreDataRequest(Request request) {
        request.increment("page", 1);

    }

    @Override
    public void getRefreshDataRequest(Request request) {
        request.put("page", 1);

    }

    public void setOnItemClickListener(OnListItemClickListenerQuan listener) {
        mListener = listener;
    }

}
