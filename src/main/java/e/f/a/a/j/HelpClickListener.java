/*
 * Reports event 1010 and starts installing the APK at the download path built from the stored
 * download URL. The InfoPopUtils argument is unused.
 */
package e.f.a.a.j;

import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.valtetor.cloud.game.widget.InfoPopUtils;

import app.net.api.ErrorReporter;
import app.game.model.userinfo.UserInfoStore;

public class HelpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        ErrorReporter.reportEvent(1010);
        AppUtils.installApp(app.util.AppUtils.getDownloadPath(UserInfoStore.instance.getDownloadUrl()));
    }

    public HelpClickListener(InfoPopUtils utils) {
    }
}
