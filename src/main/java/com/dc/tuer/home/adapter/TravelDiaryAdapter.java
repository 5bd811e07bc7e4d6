package com.dc.tuer.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dc.tuer.R;
import com.dc.tuer.bean.ForumDetails;
import com.dc.tuer.home.activity.ForumDetailsActivity;
import com.melrono.adapter.FastAdapterForRecycler;
import com.melrono.base.CommonViewHolder;

public class TravelDiaryAdapter extends FastAdapterForRecycler<ForumDetails> {
    public TravelDiaryAdapter(Context context) {
        super(context, R.layout.item_travel_diary);
    }

    @Override
    public void binding(int position, final ForumDetails data, CommonViewHolder holder) {
        // The cover is the first image in the list. An empty list or a non-String element throws
        // here, and the exception is swallowed, so no cover is loaded and a recycled row's is cleared.
        try {
            Glide.with(mContext).load(data.getImageList().get(0)).into((ImageView) holder.getView(R.id.img));
        }catch (Exception e){
            Glide.clear((ImageView) holder.getView(R.id.img));
        }

        Glide.with(mContext).load(data.getAvatar()).into((ImageView) holder.getView(R.id.img_head));
        holder.setText(R.id.title, data.getTitle());
        holder.setText(R.id.name, data.getNickname());
        holder.setText(R.id.look_num, ""+data.viewTotal);
        holder.setText(R.id.comment_num, ""+data.getReplyTotal());

        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ForumDetailsActivity.class);
                // The details screen looks up the diary by its article id, passed under the key
                // "id".
                intent.putExtra("id", data.getArticleId() );
                mContext.startActivity(intent);
            }
        });
    }
}
