/*
 * Builds the network-lost dialog and sets confirmListener, a field this class inherits rather than
 * declares, after the base constructor has run.
 */
package mcg.game.app.core.util;

import android.content.Context;

import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.NetUnavailableDialog;

/**
 * The network-lost dialog of the game screen.
 */
public class AppNetUnavailableDialog extends NetUnavailableDialog {

    public AppNetUnavailableDialog(Context context, CommonDialog.OnRightClickListener confirmListener) {
        super(context);
        this.confirmListener = confirmListener;
    }
}
