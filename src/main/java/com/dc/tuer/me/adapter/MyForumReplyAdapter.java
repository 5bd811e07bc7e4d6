/*
 * Lists comments the user has left on forum articles. Each row shows the commenter, the comment
 * text behind a label, and a preview of the article; tapping a row opens that article. Paging uses
 * the SingleAdapterForRecycler hooks: generateRequest starts at page 1 with 10 per page, load-more
 * adds one to the page and refresh resets it to 1.
 */
package com.dc.tuer.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dc.tuer.R;
import com.dc.tuer.bean.ForumMyComment;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.ResponseList;
import com.dc.tuer.home.activity.ForumDetailsActivity;
import com.dc.tuer.manager.user.UserManager;
import com.melrono.adapter.SingleAdapterForRecycler;
import com.melrono.base.CommonViewHolder;
import com.melrono.net.Request;

import java.util.List;

public class MyForumReplyAdapter extends SingleAdapterForRecycler<ForumMyComment,Response<ResponseList<ForumMyComment>>> {
    public MyForumReplyAdapter(Context context) {
        super(context, R.layout.item_myarticle_comment, false);
        // Starts loading the first page as soon as the adapter is built.
        refresh();
    }

    @Override
    public Request generateRequest() {
        Request request = Request.obtain("GET", "/user_bbs/myComment");
        request.put("ticket", UserManager.getInstance().getTicket());
        request.put("page",1);
        request.put("pageSize",10);
        return request;
    }

    @Override
    public void binding(int position, final ForumMyComment data, CommonViewHolder holder) {
        Glide.with(mContext).load(data.getAvatar()).into((ImageView) holder.getView(R.id.img_head));
        holder.setText(R.id.tv_name,data.getNickname());
        // Shows the first ten characters of addTime. The value must be at least that long or
        // substring throws.
        holder.setText(R.id.tv_time,data.getAddTime().substring(0,10));
        holder.setText(R.id.tv_describe,"评论："+data.getContent());
        // The article image is loaded into the view with id sec_name, next to the article title.
        Glide.with(mContext).load(data.getArticleImage()).into((ImageView) holder.getView(R.id.sec_name));
        holder.setText(R.id.sec_content,data.getArticleTitle());

        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ForumDetailsActivity.class);
                // Passes the id of the commented article, not of the comment, so the detail screen
                // opens the article.
                intent.putExtra("id", data.getArticleId());
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public List<ForumMyComment> translate(Response<ResponseList<ForumMyComment>> result) {
        // The response's data must be non-null here. Its list becomes the rows for this page.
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
