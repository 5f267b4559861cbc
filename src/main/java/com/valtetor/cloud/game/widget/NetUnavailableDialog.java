package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.dwrgwd.gmc.R;

import e.c.a.a.e_2;

/**
 * Shown while the network is lost, with the seconds left of the reconnect countdown
 * (net_unavailable_progress). Its button gives up waiting.
 */
public class NetUnavailableDialog extends Dialog implements View.OnClickListener {

    public CommonDialog.OnRightClickListener confirmListener;
    public TextView progressText;

    public NetUnavailableDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_net_unavailable);
        // This is undone in dismiss(); every way out of the dialog goes through dismiss().
        e_2.b_2.a.b(this);
        getWindow().setDimAmount(0.6f);
        setCancelable(false);
        progressText = findViewById(R.id.tv_progress);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (confirmListener != null) {
            confirmListener.onRightClick();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // This runs after super.dismiss on every path: the button and a countdown of 0 alike.
        e_2.b_2.a.c(this);
    }

    /**
     * Seconds left of the countdown; 0 once it ended or was cancelled, which closes the dialog.
     */
    public void receiveNetUnavailableProgress(int second) {
        // Zero or a negative value closes the dialog. progressText exists only once onCreate has
        // run.
        if (second > 0) {
            progressText.setText(second + "s");
        } else {
            dismiss();
        }
    }
}
