package com.dc.tuer.util.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The unlock screen's countdown ring: the same ring in green, reading "开锁中" with the seconds
 * left.
 */
public class CountDownProgressLock extends CountDownProgress {

    public CountDownProgressLock(Context context) {
        this(context, null);
    }

    public CountDownProgressLock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownProgressLock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressColor = Color.parseColor("#4CAF50");
    }

    @Override
    protected String centerText() {
        return "开锁中 " + secondsLeft() + "s";
    }
}
