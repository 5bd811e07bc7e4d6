package com.dc.tuer.InterFace;

import android.view.View;

/**
 * Describe: recycleview item点击
 */

public interface OnListItemClickListener {
    /**
     * position is the item's position, and view is its root itemView.
     */
    void onItemClickListener(int position, View view);

}
