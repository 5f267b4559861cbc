package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.dwrgwd.gmc.R;

import app.game.model.userinfo.UserInfoStore;
import e.c.a.a.a;
import e.f.a.a.j.InstallCountDownTimer;

/**
 * Install prompt whose button counts down (InstallCountDownTimer) and then installs the game APK
 * by itself; tapping it installs at once.
 */
public class InstallDialog extends Dialog implements View.OnClickListener {

    public TextView button;
    public InstallCountDownTimer timer;

    public InstallDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_install);
        getWindow().setDimAmount(0.6f);
        button = findViewById(R.id.tv_install);
        button.setOnClickListener(this);
        timer = new InstallCountDownTimer(this, 5000L, 1000L);
        timer.start();
    }

    @Override
    public void onClick(View v) {
        a.d(a.b(UserInfoStore.instance.getDownloadUrl()));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        timer.cancel();
    }
}
