package app.cloud.model;

import android.util.Log;

import com.valtetor.cloud.game.mvp.model.entity.BaseResp;

import app.net.api.ResultCallback;
import app.util.LogUtil;

/**
 * End of play reported: the play record is closed, so it is not reported again.
 */
public class GameHistoryCallback implements ResultCallback<String> {

    public final GameHistoryState state;

    public GameHistoryCallback(GameHistoryState state) {
        this.state = state;
    }

    @Override
    public void onSuccess(BaseResp<String> response) {
        // 0 marks that no play record is open, so the closed record is not reported a second time.
        state.gameHistoryId = 0;
    }

    @Override
    public void onFailure(BaseResp<Object> response) {
        // On failure the id is kept, so the record still counts as open.
        LogUtil.log(Log.DEBUG, "--ZennoRioModel", "--game history report failed: " + response.getMsg());
    }
}
