/*
 * Mirrors the info panel's network-tip toggle on the activity. True shows netInfoLayout and
 * reports event 2026 with "1"; false hides it and reports "0".
 */
package app.zennorio.listeners;

import android.view.View;

import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.InfoPopUtils;

import app.net.api.ErrorReporter;

/**
 * 信息弹框回调
 */
public class InfoPopCallback implements InfoPopUtils.Callback {

    public final ZennoRioActivity activity;

    public InfoPopCallback(ZennoRioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNetworkToggled(boolean isOpen) {
        if (isOpen) {
            ErrorReporter.reportEvent(2026, "1");
            activity.netInfoLayout.setVisibility(View.VISIBLE);
        } else {
            ErrorReporter.reportEvent(2026, "0");
            activity.netInfoLayout.setVisibility(View.GONE);
        }
    }
}
