package mcg.game.app.core.util;

import com.valtetor.cloud.game.widget.CommonDialog;

/**
 * Cancel of the install prompt shown after a play error: the game screen falls back to the back
 * screen, as it does after a play error when nothing is downloaded.
 */
public class InstallCancelListener implements CommonDialog.OnLeftClickListener {

    @Override
    public void onLeftClick() {
        // showBack first closes every dialog DialogHolder lists, so a listed install prompt is
        // closed too.
        DialogHolder.showBack();
    }
}
