package com.dc.tuer.util.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring that empties over the time it is given, with the seconds left written in its middle.
 * When the time is up the listener is called once. Leaving the window stops it without a call.
 */
public class CountDownProgress extends View {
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
    private ValueAnimator animator;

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
    public void startCountDownTime(final OnCountdownFinishListener listener) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(countdownTime);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                progress = 1f;
                invalidate();
                if (!cancelled && listener != null) {
                    listener.countdownFinished();
                }
            }
        });
        animator.start();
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
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public interface OnCountdownFinishListener {
        void countdownFinished();
    }
}
