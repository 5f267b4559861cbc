package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.netease.dwrgwd.gmc.R;

/**
 * Install prompt whose button InstallCountDownTimer counts down (the countdown variant, which
 * nothing shows yet).
 */
public class InstallDialog extends Dialog {

    public TextView button;

    public InstallDialog(Context context) {
        super(context, R.style.CommonDialog);
    }
}
