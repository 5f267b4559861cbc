package mcg.game.app.core.util;

import android.content.Context;

import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.ExitDialog;

/**
 * The game screen's exit dialog; exitCallback runs after the left (exit) button closed it.
 */
public class AppExitDialog extends ExitDialog {

    public final CommonDialog.OnRightClickListener exitCallback;

    /**
     * noDiskSpace goes to ExitDialog unchanged; exitCallback is only stored here, with no null
     * check.
     */
    public AppExitDialog(Context context, boolean noDiskSpace, CommonDialog.OnRightClickListener exitCallback) {
        super(context, noDiskSpace);
        this.exitCallback = exitCallback;
    }
}
