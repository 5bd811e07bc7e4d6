/*
 * Shows one forum article as a head row followed by its paged comments, both fetched by id.
 * refresh() builds a fresh GET /bbs_article/info request. Its response redraws the head, clears
 * the comments and only then starts the reused GET /bbs_comment/list request at page 1. This
 * adapter is the comment request's listener: each comment page clears the list when isRefresh is
 * set, appends rows, and sets isMore when a full page of 10 arrives. Binding the last comment row
 * calls more() to fetch the next page. The SwipeRefreshLayout is stopped on comment responses and
 * errors.
 */
package com.dc.tuer.home.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dc.tuer.R;
import com.dc.tuer.bean.ArticleComment;
import com.dc.tuer.bean.ForumDetails;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.ResponseList;
import com.dc.tuer.util.ToastUtil;
import com.melrono.adapter.MultiTypeAdapter;
import com.melrono.base.CommonViewHolder;
import com.melrono.net.Listener;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;
import com.zzhoujay.richtext.RichText;

import java.util.List;

public class ForumDetailsAdapter extends MultiTypeAdapter implements Listener<Response<ResponseList<ArticleComment>>, Object, Object> {
    /**
     * mRequest is rebuilt by every refresh(), while mRequestComment is built once and only its
     * page changes.
     */
    private Request mRequest, mRequestComment;
    private boolean isMore;
    private boolean isRefresh;
    private boolean isShowDelete = false;
    private ArticleHead articleHead;
    private CommentGroup commentGroup;
    private SwipeRefreshLayout mRefresh;
    /**
     * Serves both as the articleId of the info request and as the comment request's typeId.
     */
    private int mforumid;

    public ForumDetailsAdapter(Context context, int forumid) {
        super(context);
        mforumid = forumid;
        articleHead = new ArticleHead();
        addGroup(articleHead);
        commentGroup = new CommentGroup();
        addGroup(commentGroup);
        // Comments are asked for with type 1 and typeId set to the article id, at 10 per page,
        // which matches the full-page test in onResponseListener.
        mRequestComment = Request.obtain("GET", "/bbs_comment/list");

        mRequestComment.put("typeId", forumid);
        mRequestComment.put("type", 1);
        mRequestComment.put("page", 1);
        mRequestComment.put("pageSize", 10);
        mRequestComment.setListener(this);
        refresh();
    }

    /**
     * Only comments are appended here; the head row is set through refreshHead.
     */
    public void addData(List<ArticleComment> list) {
        if (list != null) {
            for (ArticleComment item : list) {
                commentGroup.addData(item);
            }
            notifyDataSetChanged();
        }
    }

    public void refresh() {
        mRequest = Request.obtain("GET", "/bbs_article/info");
        mRequest.put("articleId", mforumid);
        // Comments are requested only after the article arrives, so a refresh always redraws the
        // head before the comment list.
        mRequest.setListener(new SimpleListener<Response<ForumDetails>>() {

            @Override
            public void onResponseListener(Request r, Response<ForumDetails> result) {
                refreshHead(result.data);
                // isRefresh makes the coming comment response clear the list again before the new
                // page is added.
                isMore = true;
                isRefresh = true;
                mRequestComment.put("page", 1);
                mRequestComment.start();
            }
        });
        mRequest.start();
    }

    /**
     * Clears both groups, so only the head row shows until the first comment page arrives.
     */
    public void refreshHead(ForumDetails head) {
        articleHead.clear();
        commentGroup.clear();
        articleHead.addData(head);
        notifyDataSetChanged();
    }

    /**
     * Clearing isMore before the request keeps further binds of the last row from asking for the
     * same page again.
     */
    private void more() {
        isMore = false;
        isRefresh = false;
        mRequestComment.increment("page", 1);
        mRequestComment.start();
    }


    class ArticleHead extends RecyclerGroup<ForumDetails> {
        @Override
        protected int getLayoutId() {
            return R.layout.item_article_head;
        }

        @Override
        protected void binding(final int positionOfRecyclerView, int positionOfGroup, final ForumDetails data, CommonViewHolder holder) {
            holder.setText(R.id.tv_name, data.getNickname());
            Glide.with(mContext).load(data.getAvatar()).centerCrop().into((ImageView) holder.getView(R.id.img_head));
            holder.setText(R.id.tv_title, data.getTitle());
            holder.setText(R.id.comment_num, "" + data.getReplyTotal());

            TextView tvcontent = holder.getView(R.id.article_content);
            // The article body is HTML, rendered into the TextView by RichText with autoFix on.
            RichText.fromHtml(data.getContent()).autoFix(true).into(tvcontent);
            // A second count label: "评论" (comments) followed by the reply total in brackets.
            holder.setText(R.id.comment_num2, "评论（" + data.getReplyTotal()+")");
        }

    }

    class CommentGroup extends RecyclerGroup<ArticleComment> {
        @Override
        protected int getLayoutId() {
            return R.layout.item_article_comment;
        }

        @Override
        protected void binding(final int positionOfRecyclerView, int positionOfGroup, ArticleComment data, CommonViewHolder holder) {
            Glide.with(mContext).load(data.getAvatar()).centerCrop().into((ImageView) holder.getView(R.id.img_head));
            holder.setText(R.id.tv_describe, data.getContent());

            RecyclerView rec = holder.getView(R.id.rec_pic);
            // Hides the picture list when a comment has no images (a recycled row shows it again).
            // getImageList() must not return null.
            if (data.getImageList().size() <= 0) {
                rec.setVisibility(View.GONE);
            } else {
                rec.setVisibility(View.VISIBLE);
                rec.setAdapter(new ForumPicAdapter(mContext, data.getImageList()));
            }
            RelativeLayout rlehide = holder.getView(R.id.rl_hide);
            // getOriginComment() must not be null. A non-null nickname marks a reply, which shows
            // the quoted original comment's name and text.
            if (data.getOriginComment().getNickname() != null) {
                rlehide.setVisibility(View.VISIBLE);
                holder.setText(R.id.sec_name, data.getOriginComment().getNickname());
                holder.setText(R.id.sec_content, data.getOriginComment().getContent());
            }else {
                rlehide.setVisibility(View.GONE);
            }

            // Binding the last row requests the next page while isMore is set (not while one is pending).
            if (positionOfRecyclerView == getCount() - 1) {
                if (isMore)
                    more();
            }
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }


    }


    @Override
    public void onRawData(Request r, byte[] data) {

    }

    @Override
    public void onTranslateJson(Request r, String json) {

    }

    @Override
    public void onResponseListener(Request r, Response<ResponseList<ArticleComment>> result, Object rawResult, Object cookedResult) {
        if (mRefresh != null)
            mRefresh.setRefreshing(false);
        if (result.status == 200) {
            if (isRefresh) {
               commentGroup.clear();
            }
            // Assumes data and its list are present on every 200 response. Only a full page (10)
            // lets the next one be asked for.
            isMore = result.data.list.size() >= 10;
            if (result.data.list.size()>0)
                addData(result.data.list);
        }
    }

    /**
     * Only the comment request reports here, because the article request has its own
     * SimpleListener. The toast says the article does not exist, and the spinner stops.
     */
    @Override
    public void onErrorListener(Request r, String error) {
        ToastUtil.showToast("您查看的文章不存在！");
        if (mRefresh != null)
            mRefresh.setRefreshing(false);
    }

    public void setRefresh(SwipeRefreshLayout refresh) {
        mRefresh = refresh;
    }
}
