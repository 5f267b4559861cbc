/*
 * Contract for requesting a permission by name, with the outcome passed to a callback.
 */
package com.privilin.hmcp.listeners;

/**
 * <p>动态权限申请处理器</p>
 */
public interface HmPermissionHandler {
    boolean request(String permission, HmPermissionCallback callback);
}
