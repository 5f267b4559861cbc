/*
 * Handles the sign-in response. On success it parses the result JSON into UserInfo and stores it
 * in UserInfoStore, then passes status true, the message, the raw result text and the response to
 * the DataListener. On failure it passes false with null data.
 */
package app.game.model;

import com.alibaba.fastjson.JSON;
import com.valtetor.cloud.game.mvp.model.entity.BaseResp;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import app.callback.DataListener;
import app.cloud.model.GameHistoryState;
import app.game.model.userinfo.UserInfoStore;
import app.net.api.ResultCallback;

/**
 * Sign-in answer: stores the user info it carries and passes the outcome to the listener.
 */
public class AuthCallback implements ResultCallback<String> {

    public final DataListener<String> listener;

    public AuthCallback(GameHistoryState historyState, DataListener<String> listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(BaseResp<String> response) {
        // The user info is stored before the listener runs, so code that reacts to the result can
        // already read it.
        UserInfoStore.instance.setUserInfo(JSON.parseObject(response.getResult(), UserInfo.class));
        listener.onResult(true, response.getMsg(), response.getResult(), response);
    }

    @Override
    public void onFailure(BaseResp<Object> response) {
        listener.onResult(false, response.getMsg(), null, response);
    }
}
