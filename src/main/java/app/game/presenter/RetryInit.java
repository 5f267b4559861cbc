/*
 * Retry step for a failed SDK init. initSaasSdk's error path posts it with a one-second delay
 * after setting lastErrorCode to 1002, and retry reruns initSaasSdk with the same context.
 */
package app.game.presenter;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;

public class RetryInit extends ZennoRioPresenter.RetryTask {
    public final ZennoRioPresenter presenter;
    public final Context context;

    public RetryInit(ZennoRioPresenter presenter, Context context) {
        presenter.super();
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public void retry() {
        LogUtils.d("--retry--" + presenter.lastErrorCode);
        presenter.initSaasSdk(context);
    }


}
