/*
 * Adds to the verify-fail dialog the retry listener passed at construction, held in a public final
 * field so it stays fixed for the dialog's life.
 */
package mcg.game.app.core.util;

import android.content.Context;

import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.VerifyFailDialog;

/**
 * The verify-fail dialog; retryListener runs when the player taps retry.
 */
public class AppVerifyFailDialog extends VerifyFailDialog {

    public final CommonDialog.OnRightClickListener retryListener;

    public AppVerifyFailDialog(Context context, CommonDialog.OnRightClickListener retryListener) {
        super(context);
        this.retryListener = retryListener;
    }
}
