package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.netease.dwrgwd.gmc.R;

import app.game.model.userinfo.UserInfoStore;

/**
 * Install prompt of a download that finished while the exit dialog showed it: InstallCountDownTimer
 * counts its button down and then installs; the button installs at once.
 */
public class InstallDialog extends Dialog {

    /**
     * This is public so that the countdown can write the button text.
     */
    public TextView button;

    public InstallDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_install);
        button = findViewById(R.id.tv_confirm);
        // A click installs the file at the path derived from the download URL; it does not close
        // the dialog.
        button.setOnClickListener(v -> AppUtils.installApp(app.util.AppUtils.getDownloadPath(UserInfoStore.instance.getDownloadUrl())));
    }
}
