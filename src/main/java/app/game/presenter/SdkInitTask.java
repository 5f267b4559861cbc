/*
 * Handles one SDK callback on the UI thread, dispatched by ZennoRioCallback. Action 1 is init. It
 * is dropped once the presenter is marked initialized; otherwise it cancels the timeout timer. A
 * success result reads the channel id from the provider, stores it on the app and starts
 * authenticateAndCheck; a failure result falls back to startSdk. Action 2 is login: on success it
 * wraps the login info in JSON and passes it to the model. Any other result is ignored.
 */
package app.game.presenter;

import app.util.AppUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.valtetor.cloud.game.MicroApp;

import java.util.HashMap;

public class SdkInitTask implements Runnable {
    public final ZennoRioCallback callback;
    public final String loginInfo;
    public final int actionType;
    public final int resultCode;

    public SdkInitTask(ZennoRioCallback caller, int action, int result, String login) {
        callback = caller;
        actionType = action;
        resultCode = result;
        loginInfo = login;
    }


    @Override
    public void run() {
        if (actionType == 1) {
            // Set when the init timer ran out, which already started login through startSdk. A
            // late answer must not start login a second time.
            if (callback.presenter.sdkInitialized) {
                LogUtils.log(LogUtils.E, "--ZennoRioPresenter", "5s sdk un init complete!!");
                return;
            }
            if (callback.presenter.initTimer != null) {
                // 取消超时计时
                callback.presenter.initTimer.cancel();
                LogUtils.log(LogUtils.D, "--ZennoRioPresenter", "cancel sdk Init Timer");
            }
            if (resultCode == 1) {
                LogUtils.log(LogUtils.E, "--ZennoRioPresenter", "sdk init success !!");
                AppUtils.getSdkService();
                String oaid = callback.presenter.oaidProvider.getChannelId();
                LogUtils.log(LogUtils.D, "--ZennoRioPresenter", "--oaid=");
                SPUtils.getInstance("device_info").getString("oaid", "");
                MicroApp.instance.channelId = oaid;
                callback.presenter.authenticateAndCheck(callback.activity, oaid);
                if (callback.presenter.view != null) {
                    // The success path shows buffering, while startSdk, used for timeout and
                    // failure, turns it off.
                    callback.presenter.view.setBuffering(true);
                }
            } else if (resultCode == 2) {
                LogUtils.log(LogUtils.E, "--ZennoRioPresenter", "sdk init fail !!");
                ZennoRioPresenter.startSdk(callback.presenter, callback.activity);
            }
        } else if (actionType == 2) {
            if (resultCode == 1) {
                LogUtils.log(LogUtils.D, "--ZennoRioPresenter", "--sdk login success");
                // E.g. login info "abc" becomes {"loginInfo":"abc"} before it reaches the model.
                HashMap<String, String> map = new HashMap<>();
                map.put("loginInfo", loginInfo);
                String loginJson = JSON.toJSONString(map);
                LogUtils.log(LogUtils.D, "--ZennoRioModel", "loginInfo=" + loginJson);
                callback.presenter.baseModel.requestLoginSuccess(callback.view, loginJson);
            }
        }
    }
}
