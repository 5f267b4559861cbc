/*
 * A countdown used as the SDK init timeout. Ticks do nothing. On finish it marks the presenter's
 * SDK as initialized and runs startSdk, so SdkInitTask later drops a late init answer.
 */
package app.game.presenter;

import android.app.Activity;
import android.os.CountDownTimer;

import com.blankj.utilcode.util.LogUtils;

public class InitTimer extends CountDownTimer {
    public final ZennoRioPresenter presenter;
    public final Activity activity;

    public InitTimer(ZennoRioPresenter presenter, long millisInFuture, long countDownInterval, Activity activity) {
        super(millisInFuture, countDownInterval);
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        LogUtils.log(LogUtils.E, "--ZennoRioPresenter", "--startInitTimer-onFinish");
        presenter.sdkInitialized = true;
        ZennoRioPresenter.startSdk(presenter, activity);
    }
}
