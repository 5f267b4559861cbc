package app.cloud.model;

import android.os.CountDownTimer;

import e.c.a.a.e_2;

/**
 * Network-unavailable countdown that reports the remaining whole seconds each tick; when it ends it
 * clears the model's wait state and ends the session (the activity's receiveNetStatePool).
 */
public class NetUnavailableTimer extends CountDownTimer {

    public final ZennoRioModel zennoRioModel;

    public NetUnavailableTimer(ZennoRioModel zennoRioModel, long millis, long interval) {
        super(millis, interval);
        this.zennoRioModel = zennoRioModel;
    }

    /** 倒计时结束后执行 */
    @Override
    public void onFinish() {
        zennoRioModel.cancelWaitTimer();
        e_2.b("net_state_pool");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounded down to whole seconds, e.g. 59500 ms remaining is reported as 59.
        Integer second = (int) (millisUntilFinished / 1000L);
        e_2.b_2.a.a("net_unavailable_progress", second);
    }
}
