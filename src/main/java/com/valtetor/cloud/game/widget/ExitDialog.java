/*
 * Abstract dialog shown on exit whose texts and button actions depend on the download state.
 * onCreate picks one of four layouts: download unsupported or installed per the constructor flag,
 * game installed, APK downloaded, or download running with a percentage from the file's size. The
 * left button reports exit, dismisses and calls the subclass's exitCallback. The right button
 * launches the game or installs the APK and leaves the dialog open; in the other cases it reports
 * continue and dismisses. receiveDownloadProgress keeps the percentage current and, at 100, closes
 * the dialog and moves on to installing.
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
import app.util.FileUtils;
import app.net.api.ErrorReporter;
import app.game.model.userinfo.UserInfoStore;
import mcg.game.app.core.util.AppExitDialog;
import mcg.game.app.core.util.DialogHolder;

public abstract class ExitDialog extends Dialog implements View.OnClickListener {
    private static final int EVENT_EXIT = 2009;
    private static final int EVENT_EXIT_CONTINUE = 2008;
    private static final int EVENT_DOWNLOAD = 1001;
    private static final String EVENT_START_DOWNLOAD = "start_download";
    private static final String EVENT_INSTALL_APK = "install_apk";

    public TextView leftButton;
    public TextView rightButton;
    public TextView messageView;
    public TextView titleView;

    /**
     * Highest percentage shown by receiveDownloadProgress; it starts at 0, not at the value
     * onCreate computes.
     */
    public int progress;
    /**
     * Set by the caller; it is separate from MicroApp.checkInstall, which onCreate and onClick ask
     * afresh.
     */
    public boolean isInstalled;

    public ExitDialog(Context context, boolean isInstalled) {
        super(context, R.style.CommonDialog);
        this.isInstalled = isInstalled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        e_2.b_2.a.b(this);
        getWindow().setDimAmount(0.6f);
        setCancelable(false);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        messageView = (TextView) this.findViewById(R.id.tv_msg);
        leftButton = (TextView) this.findViewById(R.id.tv_left);
        rightButton = (TextView) this.findViewById(R.id.tv_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // The unsupported case and the caller's installed flag share one layout, checked before
        // the live install state.
        if (MicroApp.instance.isNotSupportDownload() || isInstalled) {
            titleView.setText(AppUtils.getString(R.string.dialog_exit_no_space_desc));
            leftButton.setText(AppUtils.getString(R.string.dialog_btn_exit));
            rightButton.setText(AppUtils.getString(R.string.dialog_exit_btn_continue));
        } else {
            boolean checkInstall = MicroApp.instance.checkInstall();
            if (checkInstall) {
                titleView.setText(AppUtils.getString(R.string.dialog_confirm_in));
                leftButton.setText(AppUtils.getString(R.string.cancel));
                rightButton.setText(AppUtils.getString(R.string.confirm));
            } else {
                if (MicroApp.instance.checkDownloadApk()) {
                    titleView.setText(AppUtils.getString(R.string.dialog_title_install));
                    messageView.setText(AppUtils.getString(R.string.dialog_exit_desc));
                    leftButton.setText(AppUtils.getString(R.string.dialog_btn_exit));
                    rightButton.setText(AppUtils.getString(R.string.dialog_btn_install_apk));
                } else {
                    long allSize = UserInfoStore.instance.getAppSize();
                    int curProgress = 0;
                    if (allSize > 0) {
                        // The size guard avoids division by zero, and the product is taken in
                        // long, where int would overflow: 25,000,000 bytes written of 100,000,000
                        // gives 2,500,000,000 / 100,000,000 = 25.
                        curProgress = (int) (FileUtils.getFileLength(AppUtils.getDownloadPath(UserInfoStore.instance.getDownloadUrl())) * 100 / allSize);
                    }
                    messageView.setText(AppUtils.getFormattedString(R.string.dialog_msg_downloading, curProgress + "%"));
                    titleView.setText(AppUtils.getString(R.string.dialog_title_downloading));
                    leftButton.setText(AppUtils.getString(R.string.exit));
                    rightButton.setText(AppUtils.getString(R.string.cancel));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                ErrorReporter.reportEvent(EVENT_EXIT);
                // Every branch dismisses, so the left button always closes the dialog before
                // exitCallback runs; the cast needs an AppExitDialog.
                if (MicroApp.instance.isNotSupportDownload()) {
                    dismiss();
                } else {
                    if (isInstalled) {
                        dismiss();
                    } else {
                        if (MicroApp.instance.checkInstall()) {
                            dismiss();
                        } else if (MicroApp.instance.checkDownloadApk()) {
                            dismiss();
                        } else {
                            dismiss();
                        }
                    }
                }
                ((AppExitDialog) this).exitCallback.onRightClick();
                break;
            case R.id.tv_right:
                if (MicroApp.instance.isNotSupportDownload()) {
                    ErrorReporter.reportEvent(EVENT_EXIT_CONTINUE);
                } else {
                    if (isInstalled) {
                        ErrorReporter.reportEvent(EVENT_EXIT_CONTINUE);
                    } else {
                        if (MicroApp.instance.checkInstall()) {
                            ErrorReporter.reportEvent(EVENT_EXIT_CONTINUE);
                            // Returning skips the dismiss below, so the dialog stays open while
                            // the game is launched.
                            AppUtils.launchApp(UserInfoStore.instance.getPackageName());
                            return;
                        } else {
                            if (MicroApp.instance.checkDownloadApk()) {
                                ErrorReporter.reportEvent(EVENT_DOWNLOAD);
                                // Here too the dialog stays open while the installer is shown.
                                AppUtils.installApk(AppUtils.getDownloadPath(UserInfoStore.instance.getDownloadUrl()));
                                return;
                            } else {
                                ErrorReporter.reportEvent(EVENT_EXIT_CONTINUE);
                            }
                        }
                    }
                }
                // Reached in the unsupported, caller-installed and still-downloading cases, each
                // already reported as continue.
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Pairs with e_2.b_2.a.b(this) in onCreate.
        e_2.b_2.a.c(this);
    }

    @Override
    public void show() {
        if (!MicroApp.instance.isNotSupportDownload()) {
            // Runs before super.show on every show, and not at all when downloads are unsupported.
            e_2.b_2.a.a(EVENT_START_DOWNLOAD, 4);
        }
        super.show();
    }

    /**
     * 接收下载进度通知
     */
    public void receiveDownloadProgress(int p) {
        // Equal values still refresh the text and lower ones are dropped: with 40 shown, a report
        // of 35 changes nothing.
        if (p >= progress) {
            progress = p;
            // Null until onCreate has run; the value is still stored in progress.
            if (messageView != null) {
                messageView.setText(AppUtils.getFormattedString(R.string.dialog_msg_downloading, p + "%"));
            }
        }

        // Checked apart from the test above, so a 100 always closes the dialog; a value past 100
        // does not.
        if (p == 100) {
            this.dismiss();
            // 开启自动安装时直接发送安装事件
            if (UserInfoStore.instance.isAutomaticInstall()) {
                e_2.b(EVENT_INSTALL_APK);
            } else {
                DialogHolder.onDownloadComplete();
            }
        }
    }
}
