/*
 * Countdown for InstallDialog that keeps the button on the install label while it runs. When it
 * finishes, it reports an event, switches the label and launches the APK install.
 */
package e.f.a.a.j;

import android.os.CountDownTimer;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.valtetor.cloud.game.widget.InstallDialog;
import com.netease.dwrgwd.gmc.R;

import app.net.api.ErrorReporter;
import app.game.model.userinfo.UserInfoStore;

public class InstallCountDownTimer extends CountDownTimer {
    public final InstallDialog installDialog;

    public InstallCountDownTimer(InstallDialog installDialog, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.installDialog = installDialog;
    }

    @Override
    public void onTick(long i) {
        // The same text is set on every tick, so the button never shows the remaining time.
        installDialog.button.setText(StringUtils.getString(R.string.dialog_btn_install));
    }

    @Override
    public void onFinish() {
        ErrorReporter.reportEvent(1012);
        installDialog.button.setText(StringUtils.getString(R.string.dialog_btn_install_apk));
        AppUtils.installApp(app.util.AppUtils.getDownloadPath(UserInfoStore.instance.getDownloadUrl()));
    }
}
