package app.game.presenter;

import com.alibaba.fastjson.JSON;
import com.valtetor.cloud.game.MicroApp;

import e.c.a.a.j;
import e.c.a.a.p;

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
            if (callback.presenter.sdkInitialized) {
                j.a(6, "--ZennoRioPresenter", new Object[]{"5s sdk un init complete!!"});
                return;
            }
            if (callback.presenter.initTimer != null) {
                // 取消超时计时
                callback.presenter.initTimer.cancel();
                j.a(3, "--ZennoRioPresenter", new Object[]{"cancel sdk Init Timer"});
            }
            if (resultCode == 1) {
                j.a(6, "--ZennoRioPresenter", new Object[]{"sdk init success !!"});
                e.c.a.a.a.e();
                String oaid = callback.presenter.oaidProvider.getChannelId();
                j.a(3, "--ZennoRioPresenter", new Object[]{"--oaid="});
                p.c("device_info").a("oaid", "");
                MicroApp.instance.channelId = oaid;
                callback.presenter.authenticateAndCheck(callback.activity, oaid);
                if (callback.presenter.view != null) {
                    callback.presenter.view.setBuffering(true);
                }
            } else if (resultCode == 2) {
                j.a(6, "--ZennoRioPresenter", new Object[]{"sdk init fail !!"});
                ZennoRioPresenter.startSdk(callback.presenter, callback.activity);
            }
        } else if (actionType == 2) {
            if (resultCode == 1) {
                j.a(3, "--ZennoRioPresenter", new Object[]{"--sdk login success"});
                HashMap<String, String> map = new HashMap<>();
                map.put("loginInfo", loginInfo);
                String loginJson = JSON.toJSONString(map);
                j.a(3, "--ZennoRioModel", new Object[]{"loginInfo=" + loginJson});
                callback.presenter.baseModel.requestLoginSuccess(callback.view, loginJson);
            }
        }
    }
}
