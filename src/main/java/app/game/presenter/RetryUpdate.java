/*
 * Retry step for a failed login request. authenticateAndCheck posts it after setting lastErrorCode
 * to 1001, and retry reruns authenticateAndCheck with the saved context and channel id.
 */
package app.game.presenter;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;

public class RetryUpdate extends ZennoRioPresenter.RetryTask {
    public final ZennoRioPresenter presenter;
    public final Context context;
    public final String channelId;

    public RetryUpdate(ZennoRioPresenter presenter, Context context, String channelId) {
        // RetryTask is an inner class of the presenter, so the outer instance is bound here.
        presenter.super();
        this.presenter = presenter;
        this.context = context;
        this.channelId = channelId;
    }

    @Override
    public void retry() {
        LogUtils.d("--retry--" + presenter.lastErrorCode);
        presenter.authenticateAndCheck(context, channelId);
    }
}
