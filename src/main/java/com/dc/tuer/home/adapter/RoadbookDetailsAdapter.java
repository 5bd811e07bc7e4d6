/*
 * Shows one road book's details followed by its paged comments in a single list. The adapter holds
 * two row groups: a head group with the road book, then a comment group. A refresh first fetches
 * the road book info, replaces the head, and then requests comment page 1. Comment answers arrive
 * in onResponseListener, which either replaces or extends the comment group. Binding the last
 * comment row asks for the next page, so both isMore and isRefresh are shared between the network
 * callbacks and the row binding.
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
import com.dc.tuer.bean.Response;
import com.dc.tuer.bean.ResponseList;
import com.dc.tuer.bean.RoadbookInfoBean;
import com.dc.tuer.manager.user.UserManager;
import com.dc.tuer.util.ToastUtil;
import com.melrono.adapter.MultiTypeAdapter;
import com.melrono.base.CommonViewHolder;
import com.melrono.net.Listener;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;
import com.zzhoujay.richtext.RichText;

import java.util.List;

/**
 * The adapter is the listener for every comment-page request, whether it comes from a refresh or
 * from paging.
 */
public class RoadbookDetailsAdapter extends MultiTypeAdapter implements Listener<Response<ResponseList<ArticleComment>>,Object,Object> {
    //头部
    private ArticleHead articleHead;
    //评论区
    private CommentGroup commentGroup;
    private boolean isShowDelete=false;
    private Request mRequest;
    private Request mRequestComment;
    private SwipeRefreshLayout mRefresh;
    /**
     * isMore allows the next page to be fetched when the last row is bound; isRefresh makes the
     * next comment answer replace the list instead of appending to it.
     */
    private boolean isMore,isRefresh;
    private int roadid;

    public RoadbookDetailsAdapter(Context context, int roadId) {
        super(context);
        roadid = roadId;
        // The head group is added before the comment group, so the road book row comes before all
        // comments.
        articleHead = new ArticleHead();
        addGroup(articleHead);
        commentGroup = new CommentGroup();
        addGroup(commentGroup);
        // Built once and reused: later calls only change its page parameter and start it again,
        // asking for 10 comments of type 2 for this road book.
        mRequestComment = Request.obtain("GET", "/bbs_comment/list");
        mRequestComment.put("typeId", roadid);
        mRequestComment.put("type", 2);
        mRequestComment.put("page", 1);
        mRequestComment.put("pageSize",10);
        mRequestComment.setListener(this);
        // Loading starts as soon as the adapter is created, without waiting for setRefresh.
        refresh();
    }

    /** 添加评论数据 */
    public void addData(List<ArticleComment> list) {
        // A null list changes nothing; otherwise all items are appended and the list is redrawn
        // once.
        if(list!=null){
            for(ArticleComment item:list){
                commentGroup.addData(item);
            }
            notifyDataSetChanged();
        }
    }
    /** 请求文章内容 */
    public void refresh(){
        // A new info request is built on every refresh, while the comment request keeps its page
        // number until it is reset below.
        mRequest = Request.obtain("GET", "/road/info");
        mRequest.put("roadId",roadid);
        mRequest.setListener(new SimpleListener<Response<RoadbookInfoBean>>() {
            @Override
            public void onResponseListener(Request r, Response<RoadbookInfoBean> result) {
                // The head must be set before comments are requested, because refreshHead clears
                // both groups. A road book deleted meanwhile comes back without data and no head.
                if (result.data != null) refreshHead(result.data);
                // These flags are set before the comment request starts, so its answer clears the
                // old comments and paging can resume from page 1.
                isMore = true;
                isRefresh = true;
                mRequestComment.put("page", 1);
                mRequestComment.start();
            }
        });
        mRequest.start();
    }
    public void refreshHead(RoadbookInfoBean details){
        // Both groups are emptied, which drops any comments loaded so far; they return only when
        // the following page-1 request answers.
        articleHead.clear();
        commentGroup.clear();
        articleHead.addData(details);
        notifyDataSetChanged();

    }

    private void more() {
        // isMore is cleared before the request starts, so binding the last row again before the
        // answer arrives does not fetch the same page twice; isRefresh false makes the answer
        // append.
        isMore = false;
        isRefresh = false;
        // Moves from the last page fetched to the next, for example page 1 to page 2.
        mRequestComment.increment("page",1);
        mRequestComment.start();
    }

    public void setRefresh(SwipeRefreshLayout refresh) {
        this.mRefresh = refresh;
    }

    /**
     * Required by Listener; the raw bytes and JSON text are not used, only the parsed result.
     */
    @Override
    public void onRawData(Request r, byte[] data) {

    }

    @Override
    public void onTranslateJson(Request r, String json) {

    }

    @Override
    public void onResponseListener(Request r, Response<ResponseList<ArticleComment>> result, Object rawResult, Object cookedResult) {
        // The pull-to-refresh spinner stops for every answer, whatever its status.
        if(mRefresh!=null)
            mRefresh.setRefreshing(false);
        // A status other than 200 leaves the list as it is and leaves isMore false after a more()
        // call, so paging stops until the next refresh.
        if(result.status==200){
            if(isRefresh)
                commentGroup.clear();
            // Only a full page (10) lets the next one be asked for.
            isMore = result.data.list.size() >= 10;
            if(result.data.list.size()>0)
                addData(result.data.list);
        }
    }

    @Override
    public void onErrorListener(Request r, String error) {
        // A failed request only stops the spinner; isMore stays as it was, so after a failed
        // more() no further page is requested until refresh.
        if(mRefresh!=null)
            mRefresh.setRefreshing(false);
    }


    /**
     * Holds the single road book row and binds its text, images and like state.
     */
    class ArticleHead extends RecyclerGroup<RoadbookInfoBean> {

        @Override
        protected void binding(int positionOfRecyclerView, int positionOfGroup, final RoadbookInfoBean data, CommonViewHolder holder) {
            // The same image field is shown both here and in the ditu view further down.
            Glide.with(mContext).load(data.image).centerCrop().into((ImageView) holder.getView(R.id.img));
            Glide.with(mContext).load(data.avatar).centerCrop().into((ImageView) holder.getView(R.id.img_head));
            holder.setText(R.id.tv_name, data.nickname);
            holder.setText(R.id.tv_title, data.title);
            holder.setText(R.id.comment_num, "" + data.upTotal);
            TextView tvcontent=holder.getView(R.id.article_content);
            RichText.fromHtml(data.content).into(tvcontent);
            holder.setText(R.id.tv_juli,data.distance);
            holder.setText(R.id.tv_sudu,data.speed);
            holder.setText(R.id.tv_time, data.useTime);
            Glide.with(mContext).load(data.image).centerCrop().into((ImageView) holder.getView(R.id.ditu));
            holder.setText(R.id.comment_num2,"评论（"+data.replyTotal+")");

            // isUp equal to 1 marks the road book as liked by this user and selects the filled
            // icon.
            if(data.isUp == 1){
                Glide.with(mContext).load(R.drawable.content_icon_good_selected).into((ImageView) holder.getView(R.id.img_goods));
            }else{
                Glide.with(mContext).load(R.drawable.content_icon_good_default).into((ImageView) holder.getView(R.id.img_goods));
            }

            holder.getView(R.id.img_goods).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Request uprequest;
                    // A tap toggles the like: a liked road book sends unup, otherwise up, with the
                    // user's ticket and the roadId.
                    if(data.isUp == 1){
                        uprequest= Request.obtain("GET","/road/unup");
                    }else {
                        uprequest= Request.obtain("GET","/road/up");
                    }
                    uprequest.put("ticket", UserManager.getInstance().getTicket());
                    uprequest.put("roadId",data.roadId);
                    uprequest.start();

                    uprequest.setListener(new SimpleListener<Response>() {
                        @Override
                        public void onResponseListener(Request r, Response result) {
                            // On success the whole view reloads, so the head shows the new like
                            // state and the comments restart at page 1.
                            if(result.status==200){
                                refresh();
                            }else{
                                ToastUtil.showToast("点赞操作失败！");
                            }

                        }
                    });
                }
            });
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_roadbook_head;
        }
    }

    /**
     * Holds one row per loaded comment, in the order the pages arrived.
     */
    class CommentGroup extends RecyclerGroup<ArticleComment> {

        @Override
        protected void binding(int positionOfRecyclerView, int positionOfGroup, final ArticleComment data, CommonViewHolder holder) {
            Glide.with(mContext).load(data.getAvatar()).centerCrop().into((ImageView) holder.getView(R.id.img_head));
            holder.setText(R.id.tv_describe, data.getContent());
            RecyclerView rec=holder.getView(R.id.rec_pic);
            // A comment without images hides the nested picture list; otherwise a new
            // ForumPicAdapter is built on each bind.
            if(data.getImageList().size()<=0){
                rec.setVisibility(View.GONE);
            }else{
                rec.setVisibility(View.VISIBLE);
                rec.setAdapter(new ForumPicAdapter(mContext,data.getImageList()));
            }

            RelativeLayout rlehide=holder.getView(R.id.rl_hide);
            // A null nickname on the origin comment means it is not a reply, so the quoted block
            // is hidden.
            if(data.getOriginComment().getNickname()==null){
                rlehide.setVisibility(View.GONE);
            }else{
                rlehide.setVisibility(View.VISIBLE);
                holder.setText(R.id.sec_name,data.getOriginComment().getNickname());
                holder.setText(R.id.sec_content, data.getOriginComment().getContent());
            }

            // Binding the last row while isMore is set fetches the next page. Scrolling to the end
            // therefore pages in more comments, one page at a time, until a page comes back short.
            if (positionOfRecyclerView == getCount() - 1 && isMore) {
                more();
            }
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_article_comment;
        }
    }
}
