/*
 * Binds a list of SearchRecord items to single-TextView rows, writing each record's searchContent
 * as the row text; FastAdapterForRecycler inflates item_single_textview for each row and calls
 * binding once per position.
 */
package com.dc.tuer.home.adapter;

import android.content.Context;
import android.view.View;

import com.dc.tuer.R;
import com.dc.tuer.bean.SearchRecord;
import com.melrono.adapter.FastAdapterForRecycler;
import com.melrono.base.CommonViewHolder;

public class SearchHistoryAdapter extends FastAdapterForRecycler<SearchRecord> {
    public SearchHistoryAdapter(Context context) {
        super(context, R.layout.item_single_textview);
    }

    @Override
    public void binding(int position, SearchRecord data, CommonViewHolder holder) {
        holder.setText(R.id.tv_text, data.searchContent);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
