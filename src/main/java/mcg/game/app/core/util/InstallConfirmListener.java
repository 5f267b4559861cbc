package mcg.game.app.core.util;

import com.valtetor.cloud.game.widget.CommonDialog;

import app.game.model.userinfo.UserInfoStore;
import e.c.a.a.a;

/**
 * Confirm of the install prompt shown after a play error: installs the downloaded game APK.
 */
public class InstallConfirmListener implements CommonDialog.OnRightClickListener {

    @Override
    public void onRightClick() {
        a.d(a.b(UserInfoStore.instance.getDownloadUrl()));
    }
}
