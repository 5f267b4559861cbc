/*
 * Lets the user drag the child with id cl_float around this FrameLayout through a ViewDragHelper.
 * On release the child slides to whichever side edge its center is nearer, ending 8dp past that
 * edge. Touches pass through onInterceptTouchEvent and onTouchEvent into the helper, whose
 * callback clamps the position and picks the snap target, and computeScroll drives the settle
 * animation. The callback also works with the activity held by the listener: grabbing the view
 * cancels that activity's pending task and restores its loadingView alpha, and releasing posts a
 * new SlideInRunnable three seconds later.
 */
package com.valtetor.cloud.game.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import com.blankj.utilcode.util.SizeUtils;
import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.netease.dwrgwd.gmc.R;

import app.zennorio.listeners.SlideInRunnable;
import app.zennorio.listeners.TouchMoveListener;

/**
 * 可拖拽的ViewGroup。主要用于拖拽浮球。
 * 在此基础上，还处理了靠近两个边时自动停靠贴边的功能。
 */
public class TouchMoveLayout extends FrameLayout {
    /**
     * Set only in onFinishInflate, so without an inflated child of id cl_float nothing can be
     * captured.
     */
    public View floatView;
    public ViewDragHelper dragHelper;
    public float downX;
    /**
     * Half the layout width, refreshed in onSizeChanged; the release handler compares the view's
     * center with it.
     */
    public int centerX;
    public int targetLeft;
    public int targetTop;

    /**
     * Must be a TouchMoveListener when set, since both the capture and release paths cast it to
     * that type.
     */
    public DragViewTouchedListener dragListener;

    public interface DragViewTouchedListener {
    }

    public TouchMoveLayout(Context context) {
        super(context);
        initDragHelper();
    }

    public TouchMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public TouchMoveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    public final void initDragHelper() {
        ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                boolean touch = child == floatView;
                if (touch && dragListener != null) {
                    TouchMoveListener touchListener = (TouchMoveListener) dragListener;
                    ZennoRioActivity activity = touchListener.activity;
                    // Removes the task posted by the last release, so it can't fire during or
                    // right after a new drag.
                    activity.handler.removeCallbacks(activity.pendingTask);
                    touchListener.activity.loadingView.setAlpha(1.0f);
                }
                return touch;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) { // 定义滑动的可选范围
                final int leftBound = getPaddingLeft() - SizeUtils.dp2px(8.0f);
                final int rightBound = getWidth() - child.getWidth() - leftBound;
                final int paddingRight = SizeUtils.dp2px(8.0f);

                // Example, 8dp as 24px, padding 0, width 1080, child width 150: leftBound is -24
                // and rightBound is 1080-150+24 = 954, so left is clamped to -24..978.
                return Math.min(Math.max(left, leftBound), rightBound + paddingRight);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                final int topBound = getPaddingTop() - SizeUtils.dp2px(8.0f);
                final int bottomBound = getHeight() - child.getHeight() - topBound;
                final int paddingBottom = SizeUtils.dp2px(8.0f);
                return Math.min(Math.max(top, topBound), bottomBound + paddingBottom);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero range lets ViewDragHelper pass its touch-slop check and capture the
                // view even when the child handles clicks itself.
                return 1;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return 1;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                targetTop = floatView.getTop();
                targetLeft = floatView.getLeft();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (releasedChild == floatView) {
                    boolean fullLeft = false;
                    int left = releasedChild.getLeft();
                    int outerWidth = left + releasedChild.getMeasuredWidth() / 2;
                    // Example: width 1080 gives centerX 540; a 150px view released at left 400 has
                    // its center at 475, so it snaps left to -8dp and fullLeft is true.
                    if (outerWidth < centerX) {
                        targetLeft = -SizeUtils.dp2px(8.0f);
                        fullLeft = true;
                    } else {
                        targetLeft = getMeasuredWidth() - releasedChild.getMeasuredWidth() + SizeUtils.dp2px(8.0f);
                    }
                    targetTop = floatView.getTop();
                    dragHelper.settleCapturedViewAt(targetLeft, targetTop);

                    if (dragListener != null) {
                        TouchMoveListener touchListener = (TouchMoveListener) dragListener;
                        touchListener.activity.pendingTask = new SlideInRunnable(touchListener, fullLeft);
                        // The runnable is kept in pendingTask so the next tryCaptureView can
                        // remove it before it fires.
                        touchListener.activity.handler.postDelayed(touchListener.activity.pendingTask, 3 * 1000);
                    }
                    invalidate();
                }
            }
        };

        dragHelper = ViewDragHelper.create(this, callback);
    }

    @Override
    public void computeScroll() {
        // continueSettling moves the view one step per frame; invalidating again keeps
        // computeScroll coming until the settle finishes.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        floatView = findViewById(R.id.cl_float);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldIntercept = dragHelper.shouldInterceptTouchEvent(ev);

        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - downX);
                // Any horizontal move of more than 1px takes the gesture from the children even
                // when the helper declined; vertical movement alone is left to the helper.
                if (dx > 1.0f) {
                    shouldIntercept = true;
                }
                break;
            default:
                break;
        }

        return shouldIntercept;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        boolean result = super.onTouchEvent(event);

        boolean viewTouched = dragHelper.isCapturedViewUnder((int) event.getX(), (int) event.getY());
        if (viewTouched) {
            // Keeps the gesture stream coming while the finger is over the captured view, whatever
            // the superclass returned.
            return true;
        }

        return result;
    }

    public void setOnDragViewTouchedListener(DragViewTouchedListener dragListener) {
        this.dragListener = dragListener;
    }
}
