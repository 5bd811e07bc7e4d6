/*
 * Loads each picture URL of a post or comment into a cropped grid cell through Glide.
 */
package com.dc.tuer.home.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dc.tuer.R;
import com.melrono.adapter.FastAdapterForRecycler;
import com.melrono.base.CommonViewHolder;

import java.util.List;

/**
 * The pictures of a forum post or comment, by URL.
 */
public class ForumPicAdapter extends FastAdapterForRecycler<String> {
    public ForumPicAdapter(Context context, List<String> imageList) {
        super(context, R.layout.item_forum_pic);
        // The given list becomes the data right away, so the grid is filled from its first layout.
        setData(imageList);
    }

    @Override
    public void binding(int position, String data, CommonViewHolder holder) {
        Glide.with(mContext).load(data).centerCrop().into((ImageView) holder.getView(R.id.img_pic));
    }
}
