/*
 * Click handler for the download pause button, where selected means downloading. It flips the
 * button and writes DownloadService.paused from it. While paused it greys out and disables the
 * companion view. Through the callback it stops or restarts the download.
 */
package e.f.a.a.j;

import android.view.View;

import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.InfoPopUtils;

import app.net.api.ErrorReporter;
import app.downloadui.SpeedController;
import app.download2.DownloadService;
import app.zennorio.listeners.InfoPopCallback;

public class ToggleDownloadListener implements View.OnClickListener {
    public final InfoPopUtils.Callback callback;
    public final View view;

    @Override
    public void onClick(View view) {
        view.setSelected(!view.isSelected());
        DownloadService.getInstance().paused = !view.isSelected();
        if (DownloadService.getInstance().paused) {
            ErrorReporter.reportEvent(1107, "1");
            // Pausing also deselects the companion view and turns SpeedController off. Resuming
            // re-enables the view but leaves it deselected and the speed setting off.
            this.view.setSelected(false);
            this.view.setEnabled(false);
            this.view.setAlpha(0.5f);
            SpeedController.getInstance().enabled = false;
        } else {
            ErrorReporter.reportEvent(1107, "0");
            this.view.setEnabled(true);
            this.view.setAlpha(1.0f);
        }
        if (callback != null) {
            // Same value as paused above. For example, clicking an unselected button makes it
            // selected, so paused is false and the download restarts through startDownloadTask(0).
            boolean pause = !view.isSelected();
            InfoPopCallback popCallback = (InfoPopCallback) callback;
            if (pause) {
                DownloadService.getInstance().stopDownload();
                popCallback.activity.checkInstallGuide();
            } else {
                popCallback.activity.cancelDownloadRemind();
                popCallback.activity.startDownloadTask(0);
            }
        }
    }

    public ToggleDownloadListener(InfoPopUtils utils, View view, InfoPopUtils.Callback callback) {
        this.view = view;
        this.callback = callback;
    }
}
