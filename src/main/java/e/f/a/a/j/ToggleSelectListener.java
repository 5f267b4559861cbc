/*
 * Toggles a view's selection and copies it into SpeedController.enabled. Clicks are ignored while
 * DownloadService is paused, a flag ToggleDownloadListener sets. The InfoPopUtils argument is
 * unused.
 */
package e.f.a.a.j;

import android.view.View;

import com.valtetor.cloud.game.widget.InfoPopUtils;

import app.downloadui.SpeedController;
import app.download2.DownloadService;

public class ToggleSelectListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        if (DownloadService.getInstance().paused) {
            return;
        }
        view.setSelected(!view.isSelected());
        SpeedController.getInstance().enabled = view.isSelected();
    }

    public ToggleSelectListener(InfoPopUtils utils) {
    }
}
