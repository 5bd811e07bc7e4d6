/*
 * Loads paged rows for a single-layout list by itself. One Request is created lazily and reused
 * for every page. refresh has the subclass set it up for the first page and replaces the rows with
 * the reply, while binding the last row asks for the next page and appends. The shared listener
 * turns each reply into rows with translate and stops paging on a null or empty page. It clears
 * the loading flag and the refresh spinner on both success and error. The reply type R is read by
 * reflection from the subclass's declaration.
 */
package com.melrono.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.melrono.base.CommonViewHolder;
import com.melrono.net.Request;
import com.melrono.net.SimpleListener;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 自己加载分页数据的列表Adapter。T为行类型,R为回复解析类型。
 * refresh():取generateRequest()的请求(只生成一次),isMore置true,getRefreshDataRequest后发出,结果替换数据;
 * 绑定最后一行且isMore时:getMoreDataRequest后若isMore仍为true则发出,结果追加;空页使isMore为false。
 */
public abstract class SingleAdapterForRecycler<T, R> extends FastAdapterForRecycler<T> {
    protected boolean isMore = true;
    private Request mRequest;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * mLoading keeps a next-page load from starting while one is in flight; mReplace records
     * whether refresh or paging started the current load, since both share one listener.
     */
    private boolean mLoading, mReplace;

    /**
     * @param loadNow 为true时立即refresh()
     */
    public SingleAdapterForRecycler(Context context, int itemLayoutId, boolean loadNow) {
        super(context, itemLayoutId);
        // Runs inside this constructor, before the subclass's own field initializers, so
        // generateRequest and getRefreshDataRequest must not rely on fields the subclass sets
        // itself.
        if (loadNow) refresh();
    }

    public abstract Request generateRequest();

    public abstract List<T> translate(R result);

    public abstract void getMoreDataRequest(Request request);

    public abstract void getRefreshDataRequest(Request request);

    public void refresh() {
        isMore = true;
        getRefreshDataRequest(request());
        load(true);
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        mRefreshLayout = refreshLayout;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Only binding the last row triggers paging, e.g. position 19 of 20 rows; the subclass can
        // set isMore to false in getMoreDataRequest to stop before anything is sent.
        if (position == getItemCount() - 1 && isMore && !mLoading) {
            getMoreDataRequest(request());
            if (isMore) load(false);
        }
    }

    private Request request() {
        if (mRequest == null) {
            mRequest = generateRequest();
            mRequest.setListener(new SimpleListener<R>(resultType()) {
                @Override
                public void onResponseListener(Request r, R result) {
                    loaded();
                    List<T> page = translate(result);
                    // Rows are cleared only when the reply arrives, so old rows stay visible
                    // during a refresh; an empty first page leaves the list empty and ends paging.
                    if (mReplace) getData().clear();
                    if (page == null || page.isEmpty()) isMore = false;
                    else getData().addAll(page);
                    notifyDataSetChanged();
                }

                @Override
                public void onErrorListener(Request r, String error) {
                    super.onErrorListener(r, error);
                    loaded();
                }
            });
        }
        return mRequest;
    }

    private void load(boolean replace) {
        mLoading = true;
        mReplace = replace;
        mRequest.start();
    }

    private void loaded() {
        mLoading = false;
        if (mRefreshLayout != null) mRefreshLayout.setRefreshing(false);
    }

    /**
     * Walks up from the concrete class to the one that extends SingleAdapterForRecycler directly
     * and takes its second type argument; a raw extension falls back to String.class.
     */
    private Type resultType() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == SingleAdapterForRecycler.class)
                return ((ParameterizedType) t).getActualTypeArguments()[1];
        }
        return String.class;
    }
}
