/*
 * Lists recent cities as chips from a list it holds by reference, so changes the caller makes to
 * that list appear once the adapter is notified; clicks go through the base adapter's item
 * listener.
 */
package com.dc.tuer.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dc.tuer.R;
import com.dc.tuer.base.BaseRecycleViewAdapter;
import com.dc.tuer.bean.SortModel;

import java.util.List;

/**
 * The recently chosen cities, one name per chip, in the order of the list it is given; a click
 * reports the index in that list.
 */
public class CityRecordAdapter extends BaseRecycleViewAdapter {
    private List<SortModel> list;

    public CityRecordAdapter(Context mContext, List<SortModel> list) {
        super(mContext);
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(resIdToView(parent, R.layout.item_city_record));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((Holder) holder).name.setText(list.get(position).getName());
        // The whole chip is the click target, reported with its position, which equals the index
        // in the list.
        registerOnItemClickListener(position, holder.itemView);
    }

    @Override
    public int getItemCount() {
        // A null list shows no chips instead of failing.
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_city_record);
        }
    }
}
