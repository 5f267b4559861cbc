/*
 * Hides the network tip, stores false under "sp_is_show_net_work" in the default SPUtils store,
 * and reports the change to the callback.
 */
package e.f.a.a.j;

import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.valtetor.cloud.game.widget.InfoPopUtils;

import app.zennorio.listeners.InfoPopCallback;

public class DisableNetworkTipListener implements View.OnClickListener {
    public final InfoPopUtils utils;
    public final InfoPopUtils.Callback callback;
    public final View view;

    public DisableNetworkTipListener(InfoPopUtils utils, View view, InfoPopUtils.Callback callback) {
        this.utils = utils;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        InfoPopUtils.hideNetworkTip(utils, view, this.view);
        SPUtils.getInstance().put("sp_is_show_net_work", false);
        // A non-null callback must be an InfoPopCallback, otherwise the cast throws
        // ClassCastException.
        if (callback != null) {
            ((InfoPopCallback) callback).onNetworkToggled(false);
        }
    }
}
