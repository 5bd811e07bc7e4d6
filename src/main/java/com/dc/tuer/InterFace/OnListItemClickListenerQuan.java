package com.dc.tuer.InterFace;

import android.view.View;

/**
 * Describe:自定义跨度recycleview点击回调
 */

public interface OnListItemClickListenerQuan {
    /**
     * Reports a clicked item by index, together with its column and row.
     */
    void onItemClickListener(int index, View view, int column, int row);
}
