/*
 * A two-child swipe row: the first child is laid out at the current offset and the second right
 * after it, and a horizontal drag moves that offset between minus the second child's width and
 * zero, settling open or closed on release. In the library, the first child is the hidden layer
 * and the second the main layout, and a dragEdge and mode can be chosen. In this stub, the first
 * child is the front and it always opens to the left.
 */
package com.chauthai.swipereveallayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for the SwipeRevealLayout library (com.chauthai.swipereveallayout): a list row of two
 * children. The first child fills the row; the second is laid out just past its right edge and
 * is revealed by swiping the row to the left, or by open(). setLockDrag(true) ignores swipes.
 */
public class SwipeRevealLayout extends ViewGroup {

    interface StateListener {
        void onOpened(SwipeRevealLayout layout);

        void onClosed(SwipeRevealLayout layout);
    }

    private static final int ANIMATION_MS = 200;

    private final int touchSlop;
    private int offset; // 0 closed, -width of the second child fully open
    private boolean opened;
    private boolean lockDrag;
    private boolean dragging;
    private float downX;
    private float downY;
    private int downOffset;
    private ValueAnimator animator;
    private StateListener stateListener;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLockDrag(boolean lock) {
        this.lockDrag = lock;
    }

    public void open(boolean animation) {
        moveTo(-revealWidth(), animation);
        setOpened(true);
    }

    public void close(boolean animation) {
        moveTo(0, animation);
        setOpened(false);
    }

    void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    private void setOpened(boolean open) {
        if (opened == open) {
            return;
        }
        opened = open;
        if (stateListener != null) {
            if (open) {
                stateListener.onOpened(this);
            } else {
                stateListener.onClosed(this);
            }
        }
    }

    private int revealWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    private void moveTo(int target, boolean animation) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animation || !isLaidOut() || offset == target) {
            setOffset(target);
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setOffset((Integer) a.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(int value) {
        offset = value;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View front = getChildCount() > 0 ? getChildAt(0) : null;
        if (front == null) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            return;
        }
        measureChild(front, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(front.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(front.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        int exactHeight = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
        front.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), exactHeight);
        if (getChildCount() > 1) {
            View back = getChildAt(1);
            int backWidth = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST),
                    0, back.getLayoutParams().width);
            back.measure(backWidth, exactHeight);
        }
        // The revealed width may have changed: keep an open row fully open.
        if (opened && (animator == null || !animator.isRunning())) {
            offset = -revealWidth();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft() + offset;
        int top = getPaddingTop();
        if (getChildCount() > 0) {
            View front = getChildAt(0);
            front.layout(left, top, left + front.getMeasuredWidth(), top + front.getMeasuredHeight());
            left += front.getMeasuredWidth();
        }
        if (getChildCount() > 1) {
            View back = getChildAt(1);
            back.layout(left, top, left + back.getMeasuredWidth(), top + back.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return true;
    }

    private void trackDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lockDrag) {
                    break;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    if (animator != null) {
                        animator.cancel();
                        animator = null;
                    }
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    int next = (int) (downOffset + dx);
                    setOffset(Math.max(-revealWidth(), Math.min(0, next)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Settles open when more than half of the second child shows.
                    if (offset < -revealWidth() / 2) {
                        open(true);
                    } else {
                        close(true);
                    }
                }
                break;
        }
    }
}
