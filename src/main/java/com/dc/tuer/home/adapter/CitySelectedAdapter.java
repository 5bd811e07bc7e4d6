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
 * The A-Z city list. Row 0 is the head view (recent cities); row i+1 shows city i, with its letter
 * above it when it is the first city of that letter. Clicks report the city's index in the list,
 * without the head row.
 */
public class CitySelectedAdapter extends BaseRecycleViewAdapter {
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_CITY = 1;
    private List<SortModel> list;
    private View headView;

    public CitySelectedAdapter(Context mContext, List<SortModel> list, View headView) {
        super(mContext);
        this.list = list;
        this.headView = headView;
    }

    /**
     * Shows another list, e.g. the search results.
     */
    public void updateList(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * The adapter row of the first city under the letter section, or -1 when there is none.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getLetters().toUpperCase().charAt(0) == section) {
                return i + 1;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD : TYPE_CITY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            return new RecyclerView.ViewHolder(headView) {
            };
        }
        return new Holder(resIdToView(parent, R.layout.item_city_selected));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            return;
        }
        int index = position - 1;
        SortModel model = list.get(index);
        Holder h = (Holder) holder;
        if (index == 0 || !model.getLetters().equals(list.get(index - 1).getLetters())) {
            h.letter.setVisibility(View.VISIBLE);
            h.letter.setText(model.getLetters());
        } else {
            h.letter.setVisibility(View.GONE);
        }
        h.name.setText(model.getName());
        registerOnItemClickListener(index, h.name);
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView letter;
        TextView name;

        Holder(View itemView) {
            super(itemView);
            letter = itemView.findViewById(R.id.tv_city_letter);
            name = itemView.findViewById(R.id.tv_city);
        }
    }
}
