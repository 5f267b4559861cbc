package mcg.game.app.core.util;

import com.blankj.utilcode.util.AppUtils;
import com.valtetor.cloud.game.widget.CommonDialog;

/**
 * Exit button of the retry dialog: the dialog closes itself, then the app exits.
 */
public class DismissCancelListener implements CommonDialog.OnLeftClickListener {

    @Override
    public void onLeftClick() {
        // Only exits the app; the dialog closes itself.
        AppUtils.exitApp();
    }
}
