package mcg.game.app.core.util;

import com.valtetor.cloud.game.widget.CommonDialog;

import e.c.a.a.a;

/**
 * Exit button of the retry dialog: the dialog closes itself, then the app exits.
 */
public class DismissCancelListener implements CommonDialog.OnLeftClickListener {

    @Override
    public void onLeftClick() {
        a.a();
    }
}
