/*
 * Callback that receives whether a requested permission was granted.
 */
package com.privilin.hmcp.listeners;

/**
 * <p>权限申请回调</p>
 */
public interface HmPermissionCallback {
    void handlePermissionResult(boolean granted);
}
