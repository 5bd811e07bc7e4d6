package com.dc.tuer.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dc.tuer.InterFace.OnListItemClickListener;
import com.dc.tuer.InterFace.OnListItemLongClickListener;

/**
 * Base adapter that holds the item click and long-click listeners. Subclasses attach them to each
 * item view through the register methods.
 */
public abstract class BaseRecycleViewAdapter extends RecyclerView.Adapter {
    public Context mcontext;
    protected View resIdToView(ViewGroup viewGroup, int layoutId){
        // attachToRoot is false, so the RecyclerView attaches the view itself while the parent's
        // layout params still apply.
        return LayoutInflater.from(mcontext).inflate(layoutId,viewGroup,false);
    }
    /**
     * Describe: 重写recycleview点击事件
     */
    protected OnListItemClickListener onListItemClickListener;
    protected OnListItemLongClickListener onListItemLongClickListener;

    public BaseRecycleViewAdapter(Context mContext) {
        this.mcontext = mContext;
    }
    /**
     * 暴露接口，当前点击的哪个view
     *
     * @param onListItemClickListener
     */
    public void setOnListItemClickListener(OnListItemClickListener onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
    }

    public void setOnListItemLongClickListener(OnListItemLongClickListener onListItemLongClickListener) {
        this.onListItemLongClickListener = onListItemLongClickListener;
    }
    /**
     * 暴露接口， 注册单击事假
     *
     * @param position 现在是第几个Item
     * @param itemView 点击的item（这里）是一个viewHolder的itemView(就是xml的根view）
     */
    public void registerOnItemClickListener(final int position, final View itemView) {
        // The listener is read at click time, so setting it later works without rebinding, and a
        // null listener makes the click do nothing. position is fixed at registration and stays
        // stale if items move without a rebind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onListItemClickListener != null)
                    onListItemClickListener.onItemClickListener(position, itemView);
            }
        });
    }

    /**
     * 注册长按事件
     *
     * @param position the position  现在是第几个Item
     * @param itemView 点击的item（这里）是一个viewHolder的itemView，就是根view
     */
    public void registerOnItemLongClickListener(final int position, final View itemView) {
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onListItemLongClickListener != null)
                    onListItemLongClickListener.onItemLongClickListener(position, itemView);
                // Returns true even with no listener, so every long press is consumed and no click
                // follows it.
                return true;
            }
        });
    }
}
