/*
 * Supplies per-side item spacing to a RecyclerView: getItemOffsets asks value() for each of the
 * four keys and writes the results into the item's offset rect.
 */
package com.dc.tuer.util.RecyclerItemDecoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * Gives every item the same gaps in pixels, read from the keys "top_decoration",
 * "bottom_decoration", "left_decoration" and "right_decoration"; a missing key means no gap.
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {
    public static final String TOP_DECORATION = "top_decoration";
    public static final String BOTTOM_DECORATION = "bottom_decoration";
    public static final String LEFT_DECORATION = "left_decoration";
    public static final String RIGHT_DECORATION = "right_decoration";

    /**
     * Held by reference: value() reads it on every offset query, so entries changed later apply
     * from the next layout pass.
     */
    private HashMap<String, Integer> mSpaceValueMap;

    public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> mSpaceValueMap) {
        this.mSpaceValueMap = mSpaceValueMap;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Rect.set takes left, top, right, bottom; a map holding only top_decoration=10 gives (0,
        // 10, 0, 0).
        outRect.set(value(LEFT_DECORATION), value(TOP_DECORATION), value(RIGHT_DECORATION), value(BOTTOM_DECORATION));
    }

    private int value(String key) {
        Integer v = mSpaceValueMap.get(key);
        // Returning v directly would unbox a missing entry and throw NullPointerException, so
        // absent keys become 0.
        return v == null ? 0 : v;
    }
}
