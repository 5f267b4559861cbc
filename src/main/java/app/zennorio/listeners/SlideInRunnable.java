/*
 * Docks the floating loading view against the left or right screen edge, as chosen at
 * construction; the host listener only supplies the activity.
 */
package app.zennorio.listeners;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.SizeUtils;

/**
 * 悬浮按钮贴边
 */
public class SlideInRunnable implements Runnable {
    public final TouchMoveListener host;
    public final boolean slideLeft;

    public SlideInRunnable(TouchMoveListener host, boolean slideLeft) {
        this.host = host;
        this.slideLeft = slideLeft;
    }

    @Override
    public void run() {
        /**
         * 半透明
         */
        host.activity.loadingView.setAlpha(0.7F);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) host.activity.loadingView.getLayoutParams();
        if (slideLeft) {
            layoutParams.gravity = Gravity.LEFT;
            // A negative 30dp margin pushes part of the view past the screen edge; the right-side
            // case does the same with rightMargin.
            layoutParams.leftMargin = SizeUtils.dp2px(-30F);
        } else {
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.rightMargin = SizeUtils.dp2px(-30F);
        }
        // The top margin is copied from the view's current top, so its vertical position is kept
        // when the gravity changes.
        layoutParams.topMargin = host.activity.loadingView.getTop();
        host.activity.loadingView.setLayoutParams(layoutParams);
    }
}
