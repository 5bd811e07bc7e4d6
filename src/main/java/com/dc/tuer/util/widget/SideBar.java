/*
 * Draws 27 index labels in equal slices of the view's height and maps touches onto them.
 * dispatchTouchEvent turns the finger's y into a slice index, reports a new letter to the listener
 * and the overlay, and stores it in choose so onDraw highlights it. Lifting or cancelling clears
 * choose and hides the overlay, so touching the same letter again reports it anew.
 */
package com.dc.tuer.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index beside the city list. Touching or sliding over a letter reports it once per
 * letter and shows it in the overlay TextView until the finger lifts.
 */
public class SideBar extends View {
    /**
     * '#' is the 27th entry; slice height and touch mapping both divide by LETTERS.length, so
     * adding entries needs no other change.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * -1 means no letter is held; otherwise the index last reported.
     */
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float singleHeight = (float) getHeight() / LETTERS.length;
        // With height 540 each slice is 20 px; the text size is 80% of the slice or of the width,
        // whichever is smaller, so letters fit both ways.
        paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#2196F3") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            // The baseline sits 80% down each slice: for 20-px slices letter 2 (C) is drawn at
            // 20*2+16 = 56 px.
            canvas.drawText(LETTERS[i], width / 2f, singleHeight * i + singleHeight * 0.8f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Example: height 540, y 100 gives 100/540*27 = 5, so F. A y just above the top, such as
        // -10, still truncates to 0, while y at or past the bottom gives 27 and is rejected below.
        int letterIndex = (int) (event.getY() / getHeight() * LETTERS.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else {
            setBackgroundColor(Color.parseColor("#22000000"));
            // Only a change of slice reports, so sliding within one letter fires once.
            if (choose != letterIndex && letterIndex >= 0 && letterIndex < LETTERS.length) {
                if (onTouchingLetterChangedListener != null) {
                    onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[letterIndex]);
                }
                if (mTextDialog != null) {
                    mTextDialog.setText(LETTERS[letterIndex]);
                    mTextDialog.setVisibility(View.VISIBLE);
                }
                choose = letterIndex;
                invalidate();
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps the later move and up events
        // coming to this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
