/*
 * Click handler for one resolution option. It ignores clicks on the current selection, lets only
 * one quality change begin at a time, and asks the video view to switch to its ResolutionInfo.
 */
package e.f.a.a.j;

import android.view.View;

import com.privilin.hmcp.beans.ResolutionInfo;
import com.valtetor.cloud.game.widget.InfoPopUtils;

import app.net.api.ErrorReporter;
import app.zennorio.listeners.InfoPopCallback;

public class ResolutionClickListener implements View.OnClickListener {
    public final ResolutionInfo info;
    public final InfoPopUtils.Callback callback;
    public final InfoPopUtils utils;

    public ResolutionClickListener(InfoPopUtils utils, InfoPopUtils.Callback callback, ResolutionInfo info) {
        this.utils = utils;
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        if (utils.selectedView.get() == view)
            return;
        // Locking on utils makes the check and set of changingQuality atomic, so of two quick
        // clicks only the first gets past. This method never resets the flag.
        synchronized (utils) {
            if (utils.changingQuality)
                return;
            utils.changingQuality = true;
        }
        if (callback != null) {
            InfoPopCallback popCallback = (InfoPopCallback) callback;
            // A null info reports an empty name.
            ErrorReporter.reportEvent(2023, info == null ? "" : info.name);
            popCallback.activity.videoView.onSwitchResolution(1, info, 0);
        }
    }
}
