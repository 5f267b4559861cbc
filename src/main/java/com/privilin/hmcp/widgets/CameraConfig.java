package com.privilin.hmcp.widgets;

/**
 * Camera settings of a session, handed to the WebRTC adapter (which opens the device camera for a
 * game that asks for it).
 */
public class CameraConfig {
    /** Ask for the camera permission each time the camera is opened. */
    public boolean permissionCheckEachTimeLocal;
}
