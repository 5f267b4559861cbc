/*
 * Handles a click on the app's notification by reporting event 1017 through ErrorReporter and then
 * bringing up ZennoRioActivity in a new task.
 */
package com.valtetor.cloud.game.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valtetor.cloud.game.ui.ZennoRioActivity;

import app.util.LogUtil;
import app.net.api.ErrorReporter;

public class NotificationClickReceiver extends BroadcastReceiver {
    private static final String TAG = "--NotificationClickReceiver";
    private static final int EVENT_NOTIFICATION_CLICK = 1017;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.log(Log.DEBUG, TAG, "notification is onClicked");
        // The report comes first, so a click is counted even when the activity start that follows
        // throws.
        ErrorReporter.reportEvent(EVENT_NOTIFICATION_CLICK);
        // A receiver's context is not an activity, so starting ZennoRioActivity from here needs
        // FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(new Intent(context, ZennoRioActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
