/*
 * Receives post outcomes: typed bodies on success, and BaseResp<Object> on every failure.
 */
package app.net.api;

import com.valtetor.cloud.game.mvp.model.entity.BaseResp;

/**
 * 返回数据接口
 */
public interface ResultCallback<T> {

    void onSuccess(BaseResp<T> response);

    void onFailure(BaseResp<Object> response);
}
