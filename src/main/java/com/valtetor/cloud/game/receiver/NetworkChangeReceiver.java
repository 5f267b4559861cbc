/*
 * Handles connectivity broadcasts, which MCGDownloadService registers it for. It logs whether the
 * device is on wifi, on mobile data or offline, and on any live connection passes the
 * network_change event to e_2.b.
 */
package com.valtetor.cloud.game.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.util.DeviceUtils;

import e.c.a.a.e_2;
import app.util.LogUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "--NetworkChangeReceiver";
    private static final String EVENT_NETWORK_CHANGE = "network_change";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.log(Log.DEBUG, TAG, "NetworkChangeReceiver--onReceive");
        if (DeviceUtils.isConnected()) {
            if (DeviceUtils.isWifiConnected()) {
                // 设备无线网络连接
                LogUtil.log(Log.DEBUG, TAG, "wifi network connect..");
            } else {
                // 设备使用流量的情况下
                LogUtil.log(Log.DEBUG, TAG, "4g network connect..");
            }
            // Sent for wifi and mobile data alike; a lost connection is only logged.
            e_2.b(EVENT_NETWORK_CHANGE);
        } else {
            // 网络断开
            LogUtil.log(Log.DEBUG, TAG, "no network connect..");
        }
    }
}
