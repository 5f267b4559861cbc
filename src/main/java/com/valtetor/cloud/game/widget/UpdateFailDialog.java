/*
 * Shows an update-failure dialog and hands its confirm button to the supplied listener. The title
 * is picked from errorType, "error" or "md5_fail", and any other value keeps the layout's title.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.netease.dwrgwd.gmc.R;

public class UpdateFailDialog extends Dialog {

    public final String errorType;
    public final CommonDialog.OnRightClickListener listener;

    public UpdateFailDialog(Context context, String errorType,
                            CommonDialog.OnRightClickListener listener) {
        super(context);
        this.errorType = errorType;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_fail);

        TextView titleText = findViewById(R.id.tv_title);
        if ("error".equals(errorType)) {
            titleText.setText(StringUtils.getString(R.string.update_error));
        } else if ("md5_fail".equals(errorType)) {
            titleText.setText(StringUtils.getString(R.string.update_md5_fail));
        }

        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not dismiss itself here; the listener, which must be non-null,
                // decides what happens next.
                listener.onRightClick();
            }
        });

        // The transparent window background means only the layout's own background shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
