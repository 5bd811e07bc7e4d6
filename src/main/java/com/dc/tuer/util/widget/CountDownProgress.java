package com.dc.tuer.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that empties over the time it is given, with the seconds left written in its middle.
 * When the time is up the listener is called once. Leaving the window stops it without a call.
 * It runs on the clock, not on an animator, so the system's animation scale does not change it.
 */
public class CountDownProgress extends View {
    private static final long TICK = 100;
    protected Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int ringColor = Color.parseColor("#E0E0E0");
    protected int progressColor = Color.parseColor("#2196F3");
    protected int textColor = Color.parseColor("#333333");
    private RectF oval = new RectF();
    private long countdownTime;
    /**
     * Share of the time already gone, from 0 to 1.
     */
    private float progress;
    private long startTime;
    private OnCountdownFinishListener listener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long passed = SystemClock.uptimeMillis() - startTime;
            if (passed >= countdownTime) {
                progress = 1f;
                invalidate();
                OnCountdownFinishListener l = listener;
                listener = null;
                if (l != null) {
                    l.countdownFinished();
                }
            } else {
                progress = (float) passed / countdownTime;
                invalidate();
                postDelayed(this, TICK);
            }
        }
    };

    public CountDownProgress(Context context) {
        this(context, null);
    }

    public CountDownProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Length of the countdown in milliseconds.
     */
    public void setCountdownTime(long countdownTime) {
        this.countdownTime = countdownTime;
        invalidate();
    }

    /**
     * Starts from the full time; a running countdown starts over.
     */
    public void startCountDownTime(OnCountdownFinishListener listener) {
        removeCallbacks(tick);
        this.listener = listener;
        startTime = SystemClock.uptimeMillis();
        progress = 0f;
        post(tick);
    }

    /**
     * Whole seconds left, rounded up.
     */
    protected long secondsLeft() {
        return (long) Math.ceil(countdownTime * (1f - progress) / 1000f);
    }

    /**
     * The text in the middle of the ring.
     */
    protected String centerText() {
        return secondsLeft() + "s";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(ringColor);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(progressColor);
        canvas.drawArc(oval, -90, 360 * (1f - progress), false, ringPaint);
        textPaint.setColor(textColor);
        textPaint.setTextSize(size / 5f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(centerText(), getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2f, textPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    public interface OnCountdownFinishListener {
        void countdownFinished();
    }
}
