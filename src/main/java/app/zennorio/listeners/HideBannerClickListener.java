/*
 * Closes the no-disk-space banner when tapped and sets keepNoDiskView on the activity; this
 * listener only ever sets that flag to true.
 */
package app.zennorio.listeners;

import android.view.View;

import com.valtetor.cloud.game.ui.ZennoRioActivity;

import app.net.api.ErrorReporter;

/**
 * 关闭提示横幅
 */
public class HideBannerClickListener implements View.OnClickListener {
    public final ZennoRioActivity activity;

    public HideBannerClickListener(ZennoRioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ErrorReporter.reportEvent(1106);
        activity.noDiskView.setVisibility(View.GONE);
        activity.keepNoDiskView = true;
    }
}
