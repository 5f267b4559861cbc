package app.zennorio.listeners;

import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.CommonDialog;

import app.game.presenter.ZennoRioPresenter;
import app.report.ErrorReporter;

/**
 * 弹框确认按钮
 */
public class ExitDialogConfirmListener implements CommonDialog.OnConfirmListener {
    public final ZennoRioActivity activity;

    public ExitDialogConfirmListener(ZennoRioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        ((ZennoRioPresenter) ZennoRioActivity.getActivePresenter(activity)).loginInProgress = false;
        activity.showGameTip();
        ErrorReporter.report(1020);
    }
}
