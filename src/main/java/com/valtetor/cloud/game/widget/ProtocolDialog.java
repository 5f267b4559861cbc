/*
 * Shows the agreement as a modal dialog over a backdrop dimmed to 0.6; both buttons close it, and
 * only the disagree button then exits the app.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.netease.dwrgwd.gmc.R;

/**
 * The user agreement: agree closes it, disagree exits the app.
 */
public class ProtocolDialog extends Dialog implements View.OnClickListener {

    public ProtocolDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_protocol);
        getWindow().setDimAmount(0.6f);
        // Back and outside taps do nothing, so the player has to answer with one of the two
        // buttons.
        setCancelable(false);
        findViewById(R.id.tv_agree).setOnClickListener(this);
        findViewById(R.id.tv_no_agree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismiss runs first for either button, so the dialog is gone before any exit.
        dismiss();
        if (v.getId() == R.id.tv_no_agree) {
            AppUtils.exitApp();
        }
    }
}
