/*
 * Handles the exit dialog's left button: it clears the presenter's loginInProgress flag, reports
 * an event, and pauses playback only when the presenter's pendingTip is set. The activity's
 * presenter must be a ZennoRioPresenter, or the casts throw.
 */
package app.zennorio.listeners;

import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.CommonDialog;

import app.game.presenter.ZennoRioPresenter;
import app.net.api.ErrorReporter;

/**
 * 弹框取消按钮
 */
public class ExitDialogCancelListener implements CommonDialog.OnLeftClickListener {
    public final ZennoRioActivity activity;

    public ExitDialogCancelListener(ZennoRioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftClick() {
        ((ZennoRioPresenter) activity.presenter).loginInProgress = false;
        ErrorReporter.reportEvent(1019);

        if (((ZennoRioPresenter) activity.presenter).pendingTip) {
            activity.pausePlayback();
        }
    }
}
