/*
 * Abstract prompt to continue playing or to open or install the game, with texts chosen by whether
 * the game is installed when the dialog is created. The left button bumps one of two stored
 * counters, calls the subclass's continueCallback and dismisses. The right button launches the
 * installed app or installs the downloaded APK and leaves the dialog open. onCreate's
 * e_2.b_2.a.b(this) is paired with e_2.b_2.a.c(this) in dismiss.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtetor.cloud.game.MicroApp;
import com.netease.dwrgwd.gmc.R;

import app.util.AppUtils;
import e.c.a.a.e_2;
import app.util.PreferenceHelper;
import app.net.api.ErrorReporter;
import app.game.model.userinfo.UserInfoStore;
import mcg.game.app.core.util.AppContinueGameDialog;

/**
 * 继续游戏或安装/打开游戏的提示对话框
 */
public abstract class ContinueGameDialog extends Dialog implements View.OnClickListener {
    /**
     * Preference keys counting presses of the left button, one for when the game is installed and
     * one for when it is not.
     */
    private static final String SP_INSTALLED_SHOW_GUIDE_COUNT = "sp_installed_show_guide_count";
    private static final String SP_DOWNLOADED_SHOW_GUIDE_COUNT = "sp_downloaded_show_guide_count";
    private static final int EVENT_DOWNLOAD = 1001;

    public TextView leftButton;
    public TextView rightButton;
    public TextView messageView;
    public TextView titleView;

    public boolean isInstalled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        e_2.b_2.a.b(this);
        getWindow().setDimAmount(0.6f);
        // Neither the back key nor an outside touch closes it; in this class only the left button
        // dismisses.
        setCancelable(false);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        messageView = (TextView) this.findViewById(R.id.tv_msg);
        leftButton = (TextView) this.findViewById(R.id.tv_left);
        rightButton = (TextView) this.findViewById(R.id.tv_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Read once here; both click branches use this snapshot even if the game gets installed
        // while the dialog is open.
        isInstalled = MicroApp.instance.checkInstall();

        if (isInstalled) {
            titleView.setText("");
            messageView.setText(AppUtils.getString(R.string.dialog_title_continue_game_installed));
            leftButton.setText(AppUtils.getString(R.string.dialog_btn_continue_play));
            rightButton.setText(AppUtils.getString(R.string.confirm));
        } else {
            titleView.setText(AppUtils.getString(R.string.dialog_title_install));
            messageView.setText(AppUtils.getString(R.string.dialog_exit_desc));
            leftButton.setText(AppUtils.getString(R.string.dialog_btn_continue_game));
            rightButton.setText(AppUtils.getString(R.string.dialog_btn_install_apk));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                PreferenceHelper sp = PreferenceHelper.getInstance();
                // Both counts are read, but only the one for the current state is written back;
                // for example, a first press while installed stores 1 under the installed key.
                int installedShowGuideCount = sp.getInt(SP_INSTALLED_SHOW_GUIDE_COUNT, 0);
                int downloadedShowGuideCount = sp.getInt(SP_DOWNLOADED_SHOW_GUIDE_COUNT, 0);
                if (isInstalled) {
                    installedShowGuideCount++;
                    sp.put(SP_INSTALLED_SHOW_GUIDE_COUNT, installedShowGuideCount);
                } else {
                    downloadedShowGuideCount++;
                    sp.put(SP_DOWNLOADED_SHOW_GUIDE_COUNT, downloadedShowGuideCount);
                }
                ((AppContinueGameDialog) this).continueCallback.onRightClick();
                // The callback, reached through a cast that needs an AppContinueGameDialog, has
                // already run before this dismiss.
                dismiss();
                break;
            case R.id.tv_right:
                if (isInstalled) {
                    AppUtils.launchApp(UserInfoStore.instance.getPackageName());
                } else {
                    ErrorReporter.reportEvent(EVENT_DOWNLOAD);
                    AppUtils.installApk(AppUtils.getDownloadPath(UserInfoStore.instance.getDownloadUrl()));
                }
                break;
        }
    }

    public ContinueGameDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        e_2.b_2.a.c(this);
    }

    @Override
    public void show() {
        super.show();
    }
}
