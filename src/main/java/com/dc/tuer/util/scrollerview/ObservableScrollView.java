/*
 * A ScrollView with no behaviour of its own; its three constructors only pass their arguments on
 * to ScrollView's, and the two-argument one is what layout inflation calls.
 */
package com.dc.tuer.util.scrollerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The home screen's ScrollView (frag_home).
 */
public class ObservableScrollView extends ScrollView {
    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
