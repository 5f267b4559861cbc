package e.f.a.a.j;

import android.os.CountDownTimer;

import com.valtetor.cloud.game.widget.InstallDialog;
import com.netease.dwrgwd.gmc.R;

import e.c.a.a.a;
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
        installDialog.button.setText(a.a(R.string.dialog_btn_install, new Object[]{}));
    }

    @Override
    public void onFinish() {
        ErrorReporter.reportEvent(1012);
        installDialog.button.setText(a.a(R.string.dialog_btn_install_apk));
        a.d(a.b(UserInfoStore.instance.getDownloadUrl()));
    }
}
