package com.privilin.hmcp.business;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

/**
 * <p>The transfer socket of a session (opened only where the service turned transfer on): tells
 * the instance whether the app is in the background, and asks the view for a new token when the
 * socket drops.</p>
 */
public class TransferHelper extends WebSocketManager.SimpleInstanceConnectionHandler {
    private static final String TAG = "TransferHelper";

    private AbsIjkVideoView mVideoView;

    public TransferHelper(Context context) {
    }

    public void setVideoView(AbsIjkVideoView videoView) {
        mVideoView = videoView;
    }

    /**
     * Sends {"type":"background","data":true|false} on the transfer socket.
     */
    public void setBackground(boolean background) {
        // Without a view or its socket the state is dropped. A send to a closed socket only
        // returns false, and nothing retries.
        if (mVideoView == null || mVideoView.getWebSocket() == null) {
            return;
        }
        JSONObject message = new JSONObject();
        message.put("type", "background");
        message.put("data", background);
        mVideoView.getWebSocket().sendTextMessage(WebSocketManager.WebSocketType.TYPE_TRANSFER, message.toJSONString());
    }

    public void disconnect() {
        if (mVideoView != null && mVideoView.getWebSocket() != null) {
            mVideoView.getWebSocket().disconnect2Transfer();
        }
    }

    @Override
    public void onConnect(boolean isReconnected) {
        LogUtils.i(TAG, "transfer connected, reconnect=" + isReconnected);
    }

    @Override
    public void onDisconnect(int code, String reason, boolean showPrompt) {
        LogUtils.e(TAG, "transfer lost " + code + " " + reason);
        if (mVideoView != null) {
            // Every drop reported here asks the view for a new token.
            mVideoView.refreshTransferToken();
        }
    }
}
