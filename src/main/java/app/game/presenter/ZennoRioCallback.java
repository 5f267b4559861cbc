/*
 * Receives the SDK's callback, which may arrive off the UI thread, and reposts it on the
 * activity's UI thread as an SdkInitTask.
 */
package app.game.presenter;

import android.app.Activity;

import com.privilin.hmcp.widgets.HmcpVideoView;

public class ZennoRioCallback implements e.g.a.c.c_2 {
    public final ZennoRioPresenter presenter;
    public final Activity activity;
    /**
     * Passed to the model with a successful login.
     */
    public final HmcpVideoView view;

    public ZennoRioCallback(ZennoRioPresenter presenter, Activity activity, HmcpVideoView view) {
        this.presenter = presenter;
        this.activity = activity;
        this.view = view;
    }

    /**
     * The SDK's answer (action 1 = init, 2 = login; result 1 = success, 2 = failure), handled on the UI thread.
     */
    @Override
    public void a(int action, int result, String loginInfo) {
        activity.runOnUiThread(new SdkInitTask(this, action, result, loginInfo));
    }

}
