/*
 * Recycler adapter that shows a list of strings as waypoint rows, each labelled with its 1-based
 * number. Taps on a row go to an optional AdapterView.OnItemClickListener.
 */
package com.dc.tuer.map.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dc.tuer.R;
import com.melrono.adapter.FastAdapterForRecycler;
import com.melrono.base.CommonViewHolder;

public class WayAdapter extends FastAdapterForRecycler<String> {
    private AdapterView.OnItemClickListener mListener;
    public WayAdapter(Context context) {
        super(context,R.layout.item_way);
    }

    @Override
    public void binding(final int position, String data, CommonViewHolder holder) {
        holder.setText(R.id.name,data);
        // The label is 1-based: position 0 shows 途经点1 and position 2 shows 途经点3.
        holder.setText(R.id.wayNum,"途经点"+(position+1));
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    // Taps are dropped while no listener is set. The parent argument is null and
                    // the id is always 0, so a listener can only use the position.
                    mListener.onItemClick(null,v,position,0);
                }
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        this.mListener = l;
    }
}
