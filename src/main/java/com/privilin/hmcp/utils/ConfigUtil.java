package com.privilin.hmcp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ResolutionInfo;

import java.util.List;

public class ConfigUtil {
    private static final String TAG = "ConfigUtil";

    /** Type name of the active network, e.g. "WIFI" or "MOBILE"; "" without a network. */
    private static String sNetType = "";

    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    /**
     * Real metrics include the system bars, so the sizes are those of the whole display, not of
     * the app window.
     */
    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * A speed in KB/s allows play when it reaches the bit rate of the lowest resolution the service
     * offers (bitRate in bit/s, so "8000000" needs 1000 KB/s). Without resolutions every speed is
     * allowed.
     */
    public static boolean isAllowedPlay(int speed) {
        List<ResolutionInfo> resolutions = HmcpManager.getInstance().getResolutionDatas();
        // A null list means no resolutions. An empty list also ends with minBitRate -1 and allows
        // play.
        if (resolutions == null) {
            return true;
        }
        // -1 means no bit rate has been parsed yet. Entries that do not parse are logged and
        // skipped.
        long minBitRate = -1;
        for (ResolutionInfo resolution : resolutions) {
            try {
                long bitRate = Long.parseLong(resolution.bitRate);
                if (minBitRate < 0 || bitRate < minBitRate) {
                    minBitRate = bitRate;
                }
            } catch (NumberFormatException e) {
                LogUtils.e(TAG, "isAllowedPlay bitRate " + resolution.bitRate);
            }
        }
        // Dividing by 8000 turns bit/s into KB/s (8 bits per byte, 1000 bytes per KB). Integer
        // division, so 8100000 gives 1012.
        boolean allowed = minBitRate < 0 || speed >= minBitRate / 8000;
        LogUtils.i(TAG, "isAllowedPlay speed = " + speed + ", minBitRate = " + minBitRate + " -> " + allowed);
        return allowed;
    }

    /**
     * Stores the type of the network now active, after a network change.
     */
    public static void updateNetInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none.
        sNetType = info != null && info.isConnected() ? info.getTypeName() : "";
        LogUtils.i(TAG, "updateNetInfo netType = " + sNetType);
    }
}
