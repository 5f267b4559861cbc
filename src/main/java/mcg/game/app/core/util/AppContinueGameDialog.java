package mcg.game.app.core.util;

import android.content.Context;

import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.ContinueGameDialog;

/**
 * The continue-game guide; continueCallback runs when the player keeps playing in the cloud.
 */
public class AppContinueGameDialog extends ContinueGameDialog {

    /**
     * Final, set once in the constructor and stored as given, so it is null if the caller passes
     * null.
     */
    public final CommonDialog.OnRightClickListener continueCallback;

    public AppContinueGameDialog(Context context, CommonDialog.OnRightClickListener continueCallback) {
        super(context);
        this.continueCallback = continueCallback;
    }
}
