/*
 * Shows the user's own forum articles in two row layouts, fed by one paged request that the
 * adapter listens to itself. Articles with at most one image go to OnePicGroup and the rest to
 * MorePicGroup. Both groups fetch the next page when the last row binds while isMore is set.
 * refresh and more share mRequest and the isRefresh and isLoading flags. The response and error
 * callbacks read these flags to decide whether to clear the groups, step the page back and stop
 * the SwipeRefreshLayout spinner.
 */
package com.dc.tuer.me.adapter;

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
import com.dc.tuer.home.adapter.ForumPicAdapter;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.util.ToastUtil;
import com.melrono.adapter.MultiTypeAdapter;
import com.melrono.base.CommonViewHolder;
import com.melrono.net.Listener;
import com.melrono.net.Request;

import java.util.List;

public class MyForumAdapter extends MultiTypeAdapter implements Listener<Response<ResponseList<ForumDetails>>,Object,Object> {
    /**
     * Each successful response sets this flag. Bound rows read it before asking for another page.
     */
    private boolean isMore;
    /**
     * True for page-1 loads. It tells the response handler to clear both groups, and tells the
     * error handler not to step the page back.
     */
    private boolean isRefresh=false;
    /**
     * Stops more() from starting a second request while one is pending. Both callbacks clear it.
     */
    private boolean isLoading;
    /**
     * One request object is reused for every page, so its page parameter is the running cursor.
     */
    private Request mRequest;
    /**
     * Optional. When set, its spinner is stopped after every response or error.
     */
    private SwipeRefreshLayout mRefresh;
    private MorePicGroup morePicGroup=new MorePicGroup();
    private OnePicGroup onePicGroup;

    public MyForumAdapter(Context context) {
        super(context);
        addGroup(morePicGroup);
         onePicGroup=new OnePicGroup();
        addGroup(onePicGroup);
        mRequest=Request.obtain("GET","/user_bbs/myArticle");
        mRequest.put("ticket", UserManager.getInstance().getTicket());
        mRequest.put("page",1);
        mRequest.put("pageSize",10);
        // The adapter registers itself before the first refresh, so even page 1 arrives in
        // onResponseListener.
        mRequest.setListener(this);
        refresh();
    }

    /**
     * Sorts by image count: 0 or 1 images go to onePicGroup, 2 or more to morePicGroup. A null
     * list is ignored. The view is notified once per batch, not once per item.
     */
    public void addData(List<ForumDetails> list){
        if (list != null) {
            for (ForumDetails forumDetails : list) {
                if (forumDetails.getImageList().size()<=1){
                    onePicGroup.addData(forumDetails);
                }else{
                    morePicGroup.addData(forumDetails);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike more(), this does not check isLoading. It always restarts from page 1 and marks the
     * load as a refresh.
     */
    public void refresh(){
        isMore =true;
        isRefresh=true;
        isLoading=true;
        mRequest.put("page",1);
        mRequest.start();
    }

    /**
     * Ignored while a request is pending. Otherwise it moves the page forward, for example from 1
     * to 2.
     */
    private void more(){
        if (isLoading) return;
        isLoading=true;
        isRefresh=false;
        mRequest.increment("page",1);
        mRequest.start();
    }

    public void setRefresh(SwipeRefreshLayout refresh) {
        mRefresh = refresh;
    }

    /**
     * The raw-bytes and JSON hooks of Listener do nothing here; only the parsed result and error
     * callbacks are used.
     */
    @Override
    public void onRawData(Request r, byte[] data) {

    }

    @Override
    public void onTranslateJson(Request r, String json) {

    }

    @Override
    public void onResponseListener(Request r, Response<ResponseList<ForumDetails>> result, Object rawResult, Object cookedResult) {
        // Both flags are reset before the status is checked, so a non-200 reply still allows the
        // next load and stops the spinner.
        isLoading=false;
        if (mRefresh != null) {
            mRefresh.setRefreshing(false);
        }
        // A non-200 status leaves the rows and isMore unchanged.
        if (result.status==200){
            // Old rows are cleared only once page 1 has actually arrived, so a refresh replaces
            // the list instead of appending to it.
            if (isRefresh){
                onePicGroup.clear();
                morePicGroup.clear();
            }
            // Paging goes on only after a full page (10, the page size).
            isMore = result.data != null && result.data.list.size() >= 10;
            if (result.data != null && result.data.list.size()>0){
                addData(result.data.list);
            }
        }
    }

    @Override
    public void onErrorListener(Request r, String error) {
        isLoading=false;
        if (mRefresh != null) {
            mRefresh.setRefreshing(false);
        }
        if (!isRefresh) {
            // A failed load-more undoes its page step, so the next try asks for the same page
            // again. A failed refresh keeps page 1.
            mRequest.increment("page",-1);
        }
        ToastUtil.showToast("FUCKSA");
    }

    /**
     * Row type for articles with two or more images. The images are shown by a nested
     * ForumPicAdapter.
     */
    class MorePicGroup extends MultiTypeAdapter.RecyclerGroup<ForumDetails>{
        @Override
        protected int getLayoutId() {
            return R.layout.item_forum;
        }

        @Override
        protected void binding(final int positionOfRecyclerView, int positionOfGroup, final ForumDetails data, CommonViewHolder holder) {
            Glide.with(mContext).load(data.getAvatar()).into((ImageView) holder.getView(R.id.img_head));
            holder.setText(R.id.tv_name,data.getNickname());
            // Shows the first ten characters of addTime. The string must be at least that long or
            // substring throws.
            holder.setText(R.id.tv_time,data.getAddTime().substring(0,10));
            holder.setText(R.id.tv_describe,data.getTitle());
            holder.setText(R.id.share_num,""+data.getReplyTotal());
            RecyclerView recyclerView_pic = holder.getView(R.id.rec_pic);
            // A new ForumPicAdapter is created on every bind, so recycled rows never keep another
            // article's images.
            recyclerView_pic.setAdapter(new ForumPicAdapter(mContext,data.getImageList()));
            // Binding the last row of the whole adapter while more pages remain starts the next
            // page. more() itself drops repeat calls while a load is in flight.
            if (positionOfRecyclerView==getCount()-1&&isMore){
                more();
            }
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ForumDetailsActivity.class);
                    // The detail screen receives the article id under the key id.
                    intent.putExtra("id", data.getArticleId());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Row type for articles with zero or one image.
     */
    class OnePicGroup extends MultiTypeAdapter.RecyclerGroup<ForumDetails>{

        @Override
        protected int getLayoutId() {
            return R.layout.item_onepic_forum;
        }

        @Override
        protected void binding(final int positionOfRecyclerView, int positionOfGroup, final ForumDetails data, CommonViewHolder holder) {
            Glide.with(mContext).load(data.getAvatar()).into((ImageView) holder.getView(R.id.img_head));
            holder.setText(R.id.tv_name,data.getNickname());
            holder.setText(R.id.tv_time,data.getAddTime().substring(0,10));
            holder.setText(R.id.tv_describe,data.getTitle());
            holder.setText(R.id.share_num,""+data.getReplyTotal());

            // With no image the picture view is hidden. This is also what clears a recycled row
            // that showed a picture before.
            if (data.getImageList().size()>0){
                holder.getView(R.id.img_forum_pic).setVisibility(View.VISIBLE);
                Glide.with(mContext).load(data.getImageList().get(0)).into((ImageView) holder.getView(R.id.img_forum_pic));
            }else{
                holder.getView(R.id.img_forum_pic).setVisibility(View.GONE);
            }
            if (positionOfRecyclerView==getCount()-1&&isMore){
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
}
