package com.dc.tuer.home.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dc.tuer.R;
import com.melrono.adapter.FastAdapterForRecycler;
import com.melrono.base.CommonViewHolder;

/**
 * The home screen's mall grid: one picture per goods item, by URL. No endpoint serves goods yet,
 * so the grid stays empty until data is set.
 */
public class MallGoodsAdapter extends FastAdapterForRecycler<String> {
    public MallGoodsAdapter(Context context) {
        super(context, R.layout.item_mall_goods);
    }

    @Override
    public void binding(int position, String data, CommonViewHolder holder) {
        Glide.with(mContext).load(data).centerCrop().into((ImageView) holder.getView(R.id.img_goods));
    }
}
