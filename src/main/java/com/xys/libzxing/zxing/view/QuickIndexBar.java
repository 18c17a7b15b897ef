package com.xys.libzxing.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter bar beside the company list. Touching or sliding over it reports the index of
 * the label under the finger; lifting the finger reports onActionUp.
 */
public class QuickIndexBar extends View {

    // Same labels, in the same order, as the section alphabet of CompanySelectActivity, so an
    // index here is a section index there.
    public static String[] INDEX_ARRAYS = {"常", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private Paint mPaint;
    private float mCellHeight;
    private int mTouchIndex = -1;
    private OnIndexChangeListener mListener;

    public interface OnIndexChangeListener {
        void onIndexChange(int index);

        void onActionUp();
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnIndexChangeListener(OnIndexChangeListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCellHeight = (float) h / INDEX_ARRAYS.length;
        // The letters fill most of a cell but never run wider than the bar.
        mPaint.setTextSize(Math.min(mCellHeight * 0.8f, w * 0.8f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float x = getWidth() / 2f;
        for (int i = 0; i < INDEX_ARRAYS.length; i++) {
            // Baseline chosen so the letter sits in the middle of its cell.
            float y = mCellHeight * i + mCellHeight / 2f - (fm.ascent + fm.descent) / 2f;
            mPaint.setColor(i == mTouchIndex ? Color.BLACK : Color.DKGRAY);
            canvas.drawText(INDEX_ARRAYS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (mCellHeight <= 0) {
                    break;
                }
                int index = (int) (event.getY() / mCellHeight);
                if (index < 0) {
                    index = 0;
                } else if (index >= INDEX_ARRAYS.length) {
                    index = INDEX_ARRAYS.length - 1;
                }
                // Reported once per label, not on every move inside it.
                if (index != mTouchIndex) {
                    mTouchIndex = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onIndexChange(index);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchIndex = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onActionUp();
                }
                break;
        }
        return true;
    }
}
