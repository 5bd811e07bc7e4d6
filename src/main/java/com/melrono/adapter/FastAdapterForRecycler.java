/*
 * RecyclerView adapter for lists whose rows all use one layout. onCreateViewHolder inflates
 * mItemLayoutId into a CommonViewHolder, and onBindViewHolder hands the row's item to the
 * subclass's binding. setData and addData refresh the whole list with notifyDataSetChanged.
 */
package com.melrono.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melrono.base.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的列表Adapter
 */
public abstract class FastAdapterForRecycler<T> extends RecyclerView.Adapter<CommonViewHolder> {
    protected Context mContext;
    private final int mItemLayoutId;
    /**
     * Starts empty and setData replaces null with an empty list, so getItemCount never meets a
     * null list.
     */
    private List<T> mData = new ArrayList<>();

    public FastAdapterForRecycler(Context context, int itemLayoutId) {
        mContext = context;
        mItemLayoutId = itemLayoutId;
    }

    public abstract void binding(int position, T data, CommonViewHolder holder);

    /**
     * 替换数据,null为空列表
     */
    public void setData(List<T> list) {
        // The caller's list is kept, not copied, so later edits to it show after the next notify.
        mData = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * 当前数据(可直接修改,之后调用notifyDataSetChanged)
     */
    public List<T> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets RecyclerView add the row itself while parent still supplies the
        // layout params.
        return new CommonViewHolder(LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        binding(position, mData.get(position), holder);
    }
}
