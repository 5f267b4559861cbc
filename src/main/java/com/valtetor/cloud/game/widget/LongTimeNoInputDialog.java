/*
 * A modal prompt: the screen behind it is dimmed, and back or a tap outside do not close it, so
 * the confirm button is the only way out and leads on to the restart listener.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.netease.dwrgwd.gmc.R;

/**
 * Shown when the cloud game stopped after a long time without input; confirm starts it again.
 */
public class LongTimeNoInputDialog extends Dialog implements View.OnClickListener {

    public CommonDialog.OnRightClickListener confirmListener;

    public LongTimeNoInputDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_long_time_no_input);
        getWindow().setDimAmount(0.6f);
        setCancelable(false);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the listener runs. With no listener set, confirm only closes
        // it.
        dismiss();
        if (confirmListener != null) {
            confirmListener.onRightClick();
        }
    }
}
