package com.dc.tuer.InterFace;

import android.view.View;

/**
 * Describe:recycleview item长按
 */

public interface OnListItemLongClickListener {
    /**
     * Long-press counterpart of OnListItemClickListener, taking the same arguments.
     */
    void onItemLongClickListener(int position, View view);
}
