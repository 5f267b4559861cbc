/*
 * Shows a queue dialog that can't be closed by back press or outside tap, with the player's queue
 * position and one of four bottom states chosen from MicroApp: an exit button when download is not
 * supported, a launch button when the real game is installed, an install button when the APK is
 * already downloaded, or a progress bar. In the progress case onCreate shows the bar at 0%.
 * receiveDownloadProgress later fills the bar and turns the progress text into an install button
 * at 100. All button clicks go through onClick, which switches on the view id.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.valtetor.cloud.game.MicroApp;
import com.netease.dwrgwd.gmc.R;

import e.c.a.a.e_2;
import app.game.model.userinfo.UserInfoStore;

public class QueueDialog extends Dialog implements View.OnClickListener {

    public TextView contentText;

    public TextView progressText;
    public ProgressBar progressBar;
    public int queuePosition; // 目前排队位置
    public View progressLayout;
    public View goInstallView;
    public View goRealView;
    /**
     * Highest progress shown so far, starting at 0; receiveDownloadProgress ignores lower values
     * so the displayed percentage never moves backward.
     */
    public int lastProgress;

    public QueueDialog(Context context, int queuePosition) {
        super(context, R.style.CommonDialog);
        this.queuePosition = queuePosition;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        e_2.b_2.a.c(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exit:
                AppUtils.exitApp();
                break;
            case R.id.tv_go_install:
            case R.id.tv_progress:
                // The progress text only gets this listener once progress reaches 100; it then
                // installs the same file as the install button, located from the stored download
                // URL.
                AppUtils.installApp(app.util.AppUtils.getDownloadPath(UserInfoStore.instance.getDownloadUrl()));
                break;
            case R.id.tv_go_real:
                AppUtils.launchApp(UserInfoStore.instance.getPackageName());
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_queue);

        progressLayout = findViewById(R.id.fl_progress);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.tv_progress);
        View exitView = findViewById(R.id.tv_exit);
        contentText = findViewById(R.id.tv_content);

        goInstallView = findViewById(R.id.tv_go_install);
        goRealView = findViewById(R.id.tv_go_real);

        if (MicroApp.instance.isNotSupportDownload()) {
            contentText.setText(StringUtils.getString(R.string.queue_content_not_download, queuePosition));
            exitView.setVisibility(View.VISIBLE);
        } else {
            contentText.setText(StringUtils.getString(R.string.queue_content, queuePosition));
            if (MicroApp.instance.checkInstall()) {
                goRealView.setVisibility(View.VISIBLE);
            } else if (MicroApp.instance.checkDownloadApk()) {
                goInstallView.setVisibility(View.VISIBLE);
            } else {
                progressLayout.setVisibility(View.VISIBLE);
                progressText.setText(StringUtils.getString(R.string.real_game_progress, "0%"));
                e_2.b_2.a.b(this);
                e_2.b_2.a.a("start_download", 5);
            }
        }

        // Listeners go on all three buttons whatever their visibility; the progress text is left
        // without one until the download completes.
        exitView.setOnClickListener(this);
        goInstallView.setOnClickListener(this);
        goRealView.setOnClickListener(this);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void receiveDownloadProgress(int progress) {
        LogUtils.d("--ForceDownloadDialog progress=" + progress + ", lastProgress=" + lastProgress);
        // Example: with lastProgress 40, a late 35 is dropped and the text and bar stay at 40%,
        // while 60 updates both.
        if (progress >= lastProgress) {
            lastProgress = progress;
            progressText.setText(StringUtils.getString(R.string.real_game_progress, progress + "%"));
            progressBar.setProgress(progress);
        }

        // Checked apart from the branch above, so 100 swaps in the install prompt even when it
        // repeats.
        if (progress == 100) {
            progressText.setText(StringUtils.getString(R.string.text_click_install));
            progressText.setOnClickListener(this);

            e_2.b("install_apk");
        }
    }
}
