/*
 * Popup dismiss handler that restores the activity's background alpha and shows the loading view
 * of the callback's activity.
 */
package e.f.a.a.j;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.valtetor.cloud.game.widget.InfoPopUtils;

import app.zennorio.listeners.InfoPopCallback;

public class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final Activity activity;
    public final InfoPopUtils.Callback callback;
    public final InfoPopUtils utils;

    public PopupDismissListener(InfoPopUtils utils, Activity activity, InfoPopUtils.Callback callback) {
        this.utils = utils;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        // An alpha of 1f is fully opaque, which undoes any dimming applied through
        // setBackgroundAlpha.
        utils.setBackgroundAlpha(activity, 1f);
        // Without a callback only the alpha is restored. A non-null callback must be an
        // InfoPopCallback.
        if (callback != null) {
            ((InfoPopCallback) callback).activity.loadingView.setVisibility(View.VISIBLE);
        }
    }
}
