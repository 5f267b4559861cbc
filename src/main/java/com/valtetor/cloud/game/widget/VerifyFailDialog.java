/*
 * Abstract base for the dialog shown when a downloaded APK fails verification. It counts in
 * SPUtils how many times it has been shown. On the retry button it resets the download flags, runs
 * the retryListener of the AppVerifyFailDialog it is cast to, and dismisses itself.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.valtetor.cloud.game.MicroApp;
import com.netease.dwrgwd.gmc.R;

import e.c.a.a.e_2;
import mcg.game.app.core.util.AppVerifyFailDialog;
import mcg.game.app.core.util.DialogHolder;

public abstract class VerifyFailDialog extends Dialog implements View.OnClickListener {

    public VerifyFailDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    public void show() {
        // DialogHolder.beforeShow runs before the window appears; the stored count then rises on
        // every show, from 0 to 1 on the first.
        DialogHolder.beforeShow();
        super.show();
        // 记录校验失败后的重试次数
        SPUtils prefs = SPUtils.getInstance();
        prefs.put("sp_downloaded_verify_fail_retry_count",
                prefs.getInt("sp_downloaded_verify_fail_retry_count", 0) + 1);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        e_2.b_2.a.c(this);
    }

    @Override
    public void onClick(View v) {
        // The cast below throws unless this is an AppVerifyFailDialog; both flags are cleared
        // first, so the retry listener runs with them already false.
        MicroApp.instance.setApkDownloaded(false);
        SPUtils.getInstance().put("sp_is_download_progress_finish", false);
        ((AppVerifyFailDialog) this).retryListener.onRightClick();
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_verify_fail);

        e_2.b_2.a.b(this);

        getWindow().setDimAmount(0.6f);
        setCancelable(false);
        TextView retryView = findViewById(R.id.tv_retry);
        retryView.setOnClickListener(this);
    }
}
