package app.cloud.model;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valtetor.cloud.game.mvp.model.entity.BaseResp;

import app.net.api.ResultCallback;
import app.util.LogUtil;

/**
 * Start of play reported: keeps the id of the play record the backend opened, for the end of play.
 */
public class PlaySessionCallback implements ResultCallback<String> {

    public final GameHistoryState state;

    public PlaySessionCallback(GameHistoryState state) {
        this.state = state;
    }

    @Override
    public void onSuccess(BaseResp<String> response) {
        // fastjson's getLongValue gives 0 for a missing key, which reads as no open record.
        state.gameHistoryId = JSON.parseObject(response.getResult()).getLongValue("gameHistoryId");
        LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--gameHistoryId=" + state.gameHistoryId);
    }

    @Override
    public void onFailure(BaseResp<Object> response) {
        // A failed start report leaves the previous id as it was.
        LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--start play report failed: " + response.getMsg());
    }
}
