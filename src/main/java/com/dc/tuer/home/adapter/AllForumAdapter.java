/*
 * Shows a paged forum article list from GET /bbs_article/list in two row styles, and is itself the
 * listener for that one reused request. Posts with at most one image go to the single-picture
 * group and the rest go to the multi-picture group, both filled by addData. refresh() and more()
 * set the page and the isRefresh/isMore flags before starting the request. onResponseListener
 * reads those flags to decide whether to clear the groups and whether binding the last row may
 * fetch the next page. An attached SwipeRefreshLayout is stopped on every response or error.
 */
package com.dc.tuer.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dc.tuer.R;
import com.dc.tuer.bean.ForumDetails;
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.ResponseList;
import com.dc.tuer.home.activity.ForumDetailsActivity;
import com.melrono.adapter.MultiTypeAdapter;
import com.melrono.base.CommonViewHolder;
import com.melrono.net.Listener;
import com.melrono.net.Request;

import java.util.List;

public class AllForumAdapter extends MultiTypeAdapter implements Listener<Response<ResponseList<ForumDetails>>, Object, Object> {
    /**
     * Built once in the constructor and reused; only its page parameter changes between calls.
     */
    private Request mRequest;
    /**
     * True only after a full page has arrived and no later page is pending; it is checked when the
     * last row binds.
     */
    private boolean isMore;
    /**
     * Set by refresh() so the next successful response replaces the rows instead of appending to
     * them.
     */
    private boolean isRefresh;
    private boolean isShowDelete = false;
    private OnePicGroup onePicGroup;
    private MorePicGroup morePicGroup = new MorePicGroup();
    private SwipeRefreshLayout mRefresh;

    /**
     * The first page is requested from here, before setRefresh can have been called.
     */
    public AllForumAdapter(Context context, int type) {
        super(context);
        addGroup(morePicGroup);
        onePicGroup = new OnePicGroup();
        addGroup(onePicGroup);
        mRequest = Request.obtain("GET", "/bbs_article/list");
        // Asks for categoryId 0 at 10 rows per page; the 10 must match the full-page test in
        // onResponseListener.
        mRequest.put("categoryId", 0);
        mRequest.put("page", 1);
        mRequest.put("pageSize", 10);
        mRequest.setListener(this);
        refresh();
    }

    public void addData(List<ForumDetails> list) {
        if (list != null) {
            for (ForumDetails item : list) {
                // getImageList() must not be null. Example: a post with 0 or 1 image goes to the
                // single-picture layout, and a post with 3 images goes to the multi-picture one.
                if (item.getImageList().size() <= 1) {
                    onePicGroup.addData(item);
                } else {
                    morePicGroup.addData(item);
                }
            }
            // The list is rebound once after the whole batch, not once per item.
            notifyDataSetChanged();
        }
    }

    /**
     * Resets paging so the response handler clears both groups before adding the fresh page. No
     * next page is asked for until that page is in.
     */
    public void refresh() {
        isMore = false;
        isRefresh = true;
        mRequest.put("page", 1);
        mRequest.start();
    }

    /**
     * Called from binding. Clearing isMore first stops repeated binds of the last row from sending
     * the same page twice while it is in flight.
     */
    private void more() {
        isMore = false;
        isRefresh = false;
        // Example: after pages 1 and 2 have loaded, this asks for page 3.
        mRequest.increment("page", 1);
        mRequest.start();
    }

    class MorePicGroup extends RecyclerGroup<ForumDetails> {
        @Override
        protected int getLayoutId() {
            return R.layout.item_forum;
        }

        @Override
        protected void binding(final int positionOfRecyclerView, int positionOfGroup, final ForumDetails data, CommonViewHolder holder) {
            //绑定item内容
            Glide.with(mContext).load(data.getAvatar()).into((ImageView) holder.getView(R.id.img_head));
            holder.setText(R.id.tv_name, data.getNickname());
            // Only the first 10 characters of addTime are shown; a shorter string throws
            // StringIndexOutOfBoundsException.
            holder.setText(R.id.tv_time, data.getAddTime().substring(0, 10));
            holder.setText(R.id.tv_describe, data.getTitle());
            holder.setText(R.id.share_num, "" + data.getReplyTotal());

            RecyclerView recyclerView_pic = holder.getView(R.id.rec_pic);
            // A new image adapter is made on every bind, so a recycled row never keeps the
            // previous post's pictures.
            recyclerView_pic.setAdapter(new ForumPicAdapter(mContext, data.getImageList()));


            // Binding the last row loads the next page, unless a page is pending or the previous
            // response ended paging.
            if (positionOfRecyclerView == getCount() - 1) {
                if (isMore)
                    more();
            }

            // Opens the post's detail screen, passing its article id under the key "id".
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ForumDetailsActivity.class);
                    intent.putExtra("id", data.getArticleId());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    class OnePicGroup extends RecyclerGroup<ForumDetails> {
        @Override
        protected int getLayoutId() {
            return R.layout.item_onepic_forum;
        }

        @Override
        protected void binding(final int positionOfRecyclerView, int positionOfGroup, final ForumDetails data, CommonViewHolder holder) {
            //绑定item内容
            Glide.with(mContext).load(data.getAvatar()).into((ImageView) holder.getView(R.id.img_head));
            holder.setText(R.id.tv_name, data.getNickname());
            holder.setText(R.id.tv_time, data.getAddTime().substring(0, 10));
            holder.setText(R.id.tv_describe, data.getTitle());
            holder.setText(R.id.share_num, "" + data.getReplyTotal());

            // With no image the picture view is hidden; a recycled row shows it again for a picture.
            if (data.getImageList().size() > 0) {
                holder.getView(R.id.img_forum_pic).setVisibility(View.VISIBLE);
                Glide.with(mContext).load(data.getImageList().get(0)).into((ImageView) holder.getView(R.id.img_forum_pic));
            } else {
                holder.getView(R.id.img_forum_pic).setVisibility(View.GONE);
            }


            // Same last-row paging trigger as in MorePicGroup.
            if (positionOfRecyclerView == getCount() - 1) {
                if (isMore)
                    more();
            }

            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ForumDetailsActivity.class);
                    intent.putExtra("id", data.getArticleId());
                    mContext.startActivity(intent);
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
    public void onResponseListener(Request r, Response<ResponseList<ForumDetails>> result, Object rawResult, Object cookedResult) {
        // The spinner stops for any response, including one whose status is not 200.
        if (mRefresh != null)
            mRefresh.setRefreshing(false);
        // A status other than 200 leaves isMore false, as refresh() or more() set it, so paging
        // stops until the next refresh().
        if (result.status == 200) {
            if (isRefresh) {
                onePicGroup.clear();
                morePicGroup.clear();
            }
            // Paging goes on only after a full page (10, the page size); a shorter one or missing
            // data is the end, and it stays off until refresh() asks again.
            isMore = result.data != null && result.data.list.size() >= 10;
            if (result.data != null && result.data.list.size() > 0)
                addData(result.data.list);
        }
    }

    @Override
    public void onErrorListener(Request r, String error) {
        if (mRefresh != null)
            mRefresh.setRefreshing(false);
    }

    public void setRefresh(SwipeRefreshLayout refresh) {
        mRefresh = refresh;
    }
}
