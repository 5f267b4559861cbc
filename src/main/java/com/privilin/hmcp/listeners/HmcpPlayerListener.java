/*
 * Callbacks the integrating app implements to hear a cloud play session's errors, status,
 * messages, scene changes, input devices, intents, network changes and permission problems.
 */
package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.NetWorkState;

/**
 * <p>云游戏播放回调，由接入方实现</p>
 */
public interface HmcpPlayerListener {
    /**
     * Reports an error as code and message strings, unlike onError, which takes an ErrorType.
     */
    void onPlayerError(String errorCode, String errorMsg);

    void onPlayStatus(int status, long value, String data);

    /** statusInfo is JSON with a "status" code. */
    void HmcpPlayerStatusCallback(String statusInfo);

    void onMessage(Message message);

    void onCloudDeviceStatus(String status);

    void onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus status);

    void onSceneChanged(String sceneMessage);

    void onExitQueue();

    void onInputDevice(int device, int operationType);

    void onInterceptIntent(String intentData);

    void onInputMessage(String message);

    /**
     * Gets one of NetWorkState's three values: Wi-Fi, another network, or no network.
     */
    void onNetworkChanged(NetWorkState state);

    void onPermissionNotGranted(String permission);

    void onSuccess();

    void onError(ErrorType errorType, String errorMsg);
}
