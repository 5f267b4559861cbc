package e.f.a.a.j;

import android.view.View;

import com.valtetor.cloud.game.widget.InfoPopUtils;

import e.c.a.a.a;
import app.net.api.ErrorReporter;
import app.game.model.userinfo.UserInfoStore;

public class HelpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        ErrorReporter.reportEvent(1010);
        a.d(a.b(UserInfoStore.instance.getDownloadUrl()));
    }

    public HelpClickListener(InfoPopUtils utils) {
    }
}
