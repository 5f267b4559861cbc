/*
 * Spares each test listener from writing every HmcpPlayerListener callback. The recorders in the
 * request and video-view tests extend it and override only the status and error callbacks they
 * log. A new abstract method on the interface has to get a body here too, or the class no longer
 * compiles.
 */
package com.privilin.hmcp;

import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.enums.CloudPlayerKeyboardStatus;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.listeners.HmcpPlayerListener;

/** A player listener that ignores every callback; tests override the ones they record. */
public class PlayerListenerAdapter implements HmcpPlayerListener {
    /**
     * Recorders override this to store the error code and message in the same list as the
     * statuses.
     */
    @Override
    public void onPlayerError(String errorCode, String errorMsg) {
    }

    @Override
    public void onPlayStatus(int status, long value, String data) {
    }

    /**
     * The status JSON arrives here; the recorders store it or parse its status field.
     */
    @Override
    public void HmcpPlayerStatusCallback(String statusInfo) {
    }

    @Override
    public void onMessage(Message message) {
    }

    @Override
    public void onCloudDeviceStatus(String status) {
    }

    @Override
    public void onCloudPlayerKeyboardStatusChanged(CloudPlayerKeyboardStatus status) {
    }

    @Override
    public void onSceneChanged(String sceneMessage) {
    }

    @Override
    public void onExitQueue() {
    }

    @Override
    public void onInputDevice(int device, int operationType) {
    }

    @Override
    public void onInterceptIntent(String intentData) {
    }

    @Override
    public void onInputMessage(String message) {
    }

    @Override
    public void onNetworkChanged(NetWorkState state) {
    }

    @Override
    public void onPermissionNotGranted(String permission) {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(ErrorType errorType, String errorMsg) {
    }
}
