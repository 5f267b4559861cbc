package mcg.game.app.core.util;

import com.blankj.utilcode.util.AppUtils;
import com.valtetor.cloud.game.widget.CommonDialog;

import app.game.model.userinfo.UserInfoStore;

/**
 * Confirm of the install prompt shown after a play error: installs the downloaded game APK.
 */
public class InstallConfirmListener implements CommonDialog.OnRightClickListener {

    @Override
    public void onRightClick() {
        // The APK path is derived from the stored download URL, which must be the URL the download
        // used.
        AppUtils.installApp(app.util.AppUtils.getDownloadPath(UserInfoStore.instance.getDownloadUrl()));
    }
}
