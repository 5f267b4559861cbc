package app.zennorio.listeners;

import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.CommonDialog;

import app.game.presenter.ZennoRioPresenter;
import app.report.ErrorReporter;

/**
 * 弹框取消按钮
 */
public class ExitDialogCancelListener implements CommonDialog.OnCancelListener {
    public final ZennoRioActivity activity;

    public ExitDialogCancelListener(ZennoRioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        ((ZennoRioPresenter) ZennoRioActivity.getCurrentPresenter(activity)).loginInProgress = false;
        ErrorReporter.report(1019);

        if (((ZennoRioPresenter) activity.presenter).pendingTip) {
            activity.resumeGame();
        }
    }
}
