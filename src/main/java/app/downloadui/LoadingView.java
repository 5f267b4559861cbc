/*
 * Wraps a loading panel made of a progress bar, a message text and a percent text. getAnimator
 * lazily builds a 14-second animation that moves the bar and the percent text from 0 to 99. hide
 * cancels that animator and any Timer assigned to timer, sets the bar to 100 and hides the panel.
 * tipIndex is advanced by TipRotationTask as it cycles the message text.
 */
package app.downloadui;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.dwrgwd.gmc.R;

import java.util.Timer;

public class LoadingView {

    public View rootView;
    public ProgressBar progressBar;
    public TextView messageView;
    public TextView progressView;
    public ValueAnimator animator;
    public int tipIndex = 0;
    public Timer timer;

    public LoadingView(View downloadView) {
        this.rootView = downloadView;
        progressBar = downloadView.findViewById(R.id.pb_loading);
        messageView = downloadView.findViewById(R.id.tv_msg);
        progressView = downloadView.findViewById(R.id.tv_progress);
    }

    public final ValueAnimator getAnimator() {
        if (animator == null) {
            // The animation stops at 99; only hide sets the bar to 100.
            animator = ValueAnimator
                    .ofInt(0, 99)
                    .setDuration(14 * 1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (progressBar != null && progressView != null) {
                        int value = (int) animation.getAnimatedValue();
                        progressBar.setProgress(value);
                        progressView.setText(value + "%");
                    }
                }
            });
        }
        return animator;
    }

    public void hide() {
        if (animator != null) {
            animator.cancel();
            // Cleared so a later getAnimator call builds a fresh animator.
            animator = null;
        }
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot schedule again, so the field is cleared for a new one.
            timer = null;
        }
        progressBar.setProgress(100);
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }
}
