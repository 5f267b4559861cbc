/*
 * Click handler that dismisses the InfoPopUtils popup window when one exists.
 */
package e.f.a.a.j;

import android.view.View;

import com.valtetor.cloud.game.widget.InfoPopUtils;

public class DismissPopupListener implements View.OnClickListener {
    public final InfoPopUtils utils;

    @Override
    public void onClick(View view) {
        // The field is read at click time, so a click while no popup is set does nothing.
        if (utils.popupWindow != null) {
            utils.popupWindow.dismiss();
        }
    }

    public DismissPopupListener(InfoPopUtils utils) {
        this.utils = utils;
    }
}
