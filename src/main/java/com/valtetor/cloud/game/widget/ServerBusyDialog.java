/*
 * Shows a server-busy dialog that back presses and outside taps can't close and that dims the
 * screen behind it to 60%; its exit text ends the app.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.netease.dwrgwd.gmc.R;

public class ServerBusyDialog extends Dialog {

    public ServerBusyDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_server_busy);
        getWindow().setDimAmount(0.6f);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView tvExit = findViewById(R.id.tv_exit);
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exits the whole app rather than just closing the dialog, since the dialog can't
                // be left any other way.
                AppUtils.exitApp();
            }
        });
    }
}
