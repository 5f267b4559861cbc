package app.callback;

import com.valtetor.cloud.game.mvp.model.entity.BaseResp;

/**
 * Result of a backend request: status true with the data, or false with the error message.
 */
public interface DataListener<T> {

    /**
     * errorMsg carries the backend's message on success too; data is null when status is false.
     */
    void onResult(Boolean status, String errorMsg, T data, BaseResp resp);
}
