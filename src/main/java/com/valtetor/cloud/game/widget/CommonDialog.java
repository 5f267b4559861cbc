/*
 * Two-button dialog assembled by its Builder; because the constructor is private, create is the
 * only way in, and it copies the builder's texts, listeners and flags into the dialog once.
 * onCreate hides the title, the message or a button whose text AppUtils.isEmpty reports empty, and
 * drops the divider when either button is hidden. A click on a button first dismisses the dialog
 * when its dismiss flag is set, then calls that side's listener.
 */
package com.valtetor.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.dwrgwd.gmc.R;

import app.util.AppUtils;

public class CommonDialog extends Dialog implements View.OnClickListener {
    public TextView leftButton;
    public TextView rightButton;
    public TextView messageView;
    public TextView titleView;
    public View divider;
    public OnLeftClickListener leftListener;
    public OnRightClickListener rightListener;

    /**
     * Overwritten by builder.cancelable, which defaults to false, so a builder that never sets it
     * yields a dialog the back key cannot cancel.
     */
    public boolean cancelable = true;
    public String title;
    public String message;
    public String leftText;
    public String rightText;
    public boolean dismissOnRight;
    public boolean dismissOnLeft;

    /**
     * Values are copied here, so changing the builder after create does not change this dialog.
     */
    private CommonDialog(Builder builder) {
        super(builder.context, R.style.CommonDialog);
        title = builder.title;
        message = builder.message;
        leftText = builder.leftText;
        rightText = builder.rightText;
        cancelable = builder.cancelable;
        dismissOnRight = builder.dismissOnRight;
        dismissOnLeft = builder.dismissOnLeft;
        leftListener = builder.leftListener;
        rightListener = builder.rightListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        // The area behind the dialog is darkened to 60%.
        getWindow().setDimAmount(0.6f);
        leftButton = (TextView) this.findViewById(R.id.tv_left);
        rightButton = (TextView) this.findViewById(R.id.tv_right);
        messageView = (TextView) this.findViewById(R.id.tv_msg);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        divider = findViewById(R.id.line);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        if (AppUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (AppUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }

        if (AppUtils.isEmpty(leftText)) {
            leftButton.setVisibility(View.GONE);
            // The divider is hidden whenever either button is, so a single remaining button shows
            // without it.
            divider.setVisibility(View.GONE);
        } else {
            leftButton.setText(leftText);
            leftButton.setVisibility(View.VISIBLE);
        }

        if (AppUtils.isEmpty(rightText)) {
            rightButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            rightButton.setText(rightText);
            rightButton.setVisibility(View.VISIBLE);
        }
        // Back-key cancelling follows the flag copied from the builder.
        setCancelable(cancelable);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right) {
            // Dismissal comes before the listener, so the listener runs on a closed dialog; with
            // the flag false, the listener must dismiss the dialog itself if it should close.
            if (dismissOnRight) {
                dismiss();
            }
            if (rightListener != null) {
                rightListener.onRightClick();
            }
        } else if (v.getId() == R.id.tv_left) {
            if (dismissOnLeft) {
                dismiss();
            }
            if (leftListener != null) {
                leftListener.onLeftClick();
            }
        }
    }

    public interface OnLeftClickListener {
        void onLeftClick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    public static final class Builder {
        public Context context;
        public String title;
        public String message;
        public String leftText;
        public String rightText;
        public OnLeftClickListener leftListener;
        public OnRightClickListener rightListener;
        public boolean cancelable;
        /**
         * Both buttons close the dialog unless the caller clears these.
         */
        public boolean dismissOnRight = true;
        public boolean dismissOnLeft = true;

        public Builder(Context context) {
            this.context = context;
        }

        public CommonDialog create() {
            return new CommonDialog(this);
        }
    }
}
