/*
 * Shows download progress for an update APK at apkPath and lets the user install it only when the
 * file's MD5 matches the version MD5 in UserInfoStore. receiveDownloadProgress feeds the bar and
 * text, and at 100 it shows the install prompt if the hash matches. Tapping the text checks the
 * hash again. A match reports event 5002 and installs. A mismatch deletes the file and, if the
 * delete succeeds, reports 5004 and shows a toast.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.netease.dwrgwd.gmc.R;

import e.c.a.a.e_2;
import app.net.api.ErrorReporter;
import app.game.model.userinfo.UserInfoStore;

import java.io.File;

public class UpdateDialog extends Dialog {

    public final String apkPath;
    public ProgressBar progressBar;
    public TextView progressText;
    public int lastProgress;

    public UpdateDialog(Context context, String apkPath) {
        super(context);
        this.apkPath = apkPath;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        e_2.b_2.a.c(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        e_2.b_2.a.b(this);

        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.tv_progress);
        progressText.setText(StringUtils.getString(R.string.dialog_update_progress, "0%"));
        progressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set in onCreate, so this check runs whenever the text is tapped,
                // not only after progress reaches 100.
                String md5 = FileUtils.getFileMD5ToString(apkPath);
                if (md5.equalsIgnoreCase(UserInfoStore.instance.getVersionMd5())) {
                    ErrorReporter.reportEvent(5002);
                    AppUtils.installApp(apkPath);
                } else {
                    File apkFile = new File(apkPath);
                    if (apkFile.exists()) {
                        boolean delete = apkFile.delete();
                        if (delete) {
                            ErrorReporter.reportEvent(5004);
                            ToastUtils.showShort(StringUtils.getString(R.string.toast_update_md5_fail));
                        }
                    }
                }
            }
        });

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void receiveDownloadProgress(int progress) {
        LogUtils.d("--UpdateDialog progress=" + progress + ", lastProgress=" + lastProgress);
        // Progress can arrive before onCreate has looked up the views; such calls are dropped.
        if (progressBar == null) {
            return;
        }
        // The bar follows every value, while the text only moves forward: after 60, a 55 sets the
        // bar to 55 but leaves the text at 60%.
        progressBar.setProgress(progress);

        if (progress >= lastProgress) {
            lastProgress = progress;
            progressText.setText(StringUtils.getString(R.string.dialog_update_progress, progress + "%"));
        }

        if (progress == 100) {
            String md5 = FileUtils.getFileMD5ToString(apkPath);
            // On a mismatch the text stays at 100% and no install prompt appears.
            if (md5.equalsIgnoreCase(UserInfoStore.instance.getVersionMd5())) {
                progressText.setText(StringUtils.getString(R.string.text_click_install));
                progressText.setEnabled(true);
            }
        }
    }

}
