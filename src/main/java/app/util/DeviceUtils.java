/*
 * Thin pass-throughs to utilcode: connectivity checks come from NetworkUtils and device
 * identifiers from its DeviceUtils, named in full because this class has the same name.
 */
package app.util;

import com.blankj.utilcode.util.NetworkUtils;

/**
 * Connectivity and device ids; hands on to utilcode's NetworkUtils and DeviceUtils.
 */
public class DeviceUtils {

    public static boolean isConnected() {
        return NetworkUtils.isConnected();
    }

    public static boolean isWifiConnected() {
        return NetworkUtils.isWifiConnected();
    }

    public static String getMacAddress() {
        return com.blankj.utilcode.util.DeviceUtils.getMacAddress();
    }

    /**
     * Renames utilcode's getAndroidID to getAndroidId.
     */
    public static String getAndroidId() {
        return com.blankj.utilcode.util.DeviceUtils.getAndroidID();
    }
}
