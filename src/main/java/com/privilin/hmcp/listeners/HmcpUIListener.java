/*
 * Play screen callbacks: a service state code, player status text and scene changes.
 */
package com.privilin.hmcp.listeners;

/**
 * <p>播放界面状态回调</p>
 */
public interface HmcpUIListener {
    void CloudServiceState(int state);

    void HmcpPlayerStatus(String statusInfo);

    void onSceneChanged(String sceneMessage);
}
