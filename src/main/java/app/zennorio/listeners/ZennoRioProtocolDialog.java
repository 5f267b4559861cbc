/*
 * Ties the shared protocol dialog to one game activity. For every button, the base click handling
 * runs first; only the agree button's id then stores the flag and starts the activity's service
 * and permission setup, so other buttons leave that setup untouched.
 */
package app.zennorio.listeners;

import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.netease.dwrgwd.gmc.R;

import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.ProtocolDialog;

/**
 * 云游戏协议弹框
 */
public class ZennoRioProtocolDialog extends ProtocolDialog {
    public final ZennoRioActivity activity;

    public ZennoRioProtocolDialog(ZennoRioActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    /** Agree is kept, so the agreement shows once, and the activity's start goes on. */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_agree) {
            SPUtils.getInstance().put("sp_protocol_agree", true);
            activity.initServicesAndPermissions();
        }
    }
}
