/*
 * Handles the same dialog's right button: like cancel, it clears loginInProgress first, but then
 * shows the game tip instead of pausing and reports its own event.
 */
package app.zennorio.listeners;

import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.CommonDialog;

import app.game.presenter.ZennoRioPresenter;
import app.net.api.ErrorReporter;

/**
 * 弹框确认按钮
 */
public class ExitDialogConfirmListener implements CommonDialog.OnRightClickListener {
    public final ZennoRioActivity activity;

    public ExitDialogConfirmListener(ZennoRioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRightClick() {
        ((ZennoRioPresenter) activity.presenter).loginInProgress = false;
        activity.showGameTip();
        ErrorReporter.reportEvent(1020);
    }
}
