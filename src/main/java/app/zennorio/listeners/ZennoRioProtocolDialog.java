package app.zennorio.listeners;

import android.content.Context;

import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.ProtocolDialog;

/**
 * 云游戏协议弹框
 */
public class ZennoRioProtocolDialog extends ProtocolDialog {
    /**
     * Protocol dialog that also keeps the cloud game activity it belongs to.
     */
    public final ZennoRioActivity activity;

    public ZennoRioProtocolDialog(ZennoRioActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
}
