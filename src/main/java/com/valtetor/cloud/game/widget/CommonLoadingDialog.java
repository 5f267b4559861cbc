/*
 * Loading dialog with a spinner and an optional message; its window is centered with no dimming, a
 * touch outside does not close it, and the back key does.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.dwrgwd.gmc.R;

public class CommonLoadingDialog extends Dialog {

    public String message;
    public TextView messageView;

    public CommonLoadingDialog(Context context, String message) {
        super(context, R.style.LoadingDialog);
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_loading);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // 设置背景遮罩(透明度)
        lp.dimAmount = 0.0f;
        // 设置透明度
        lp.alpha = 1.0f;
        // 点击其他地方不消失
        this.setCanceledOnTouchOutside(false);
        // 可按返回键消失
        this.setCancelable(true);
        // The edited params reach the window only through this call.
        dialogWindow.setAttributes(lp);
        ProgressBar progressBar = findViewById(R.id.loading_dialog);
        messageView = findViewById(R.id.tv_msg);
        // TextUtils.isEmpty is true for null or an empty string, and in that case the message view
        // keeps the visibility the layout gives it.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }
}
