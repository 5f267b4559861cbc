/*
 * Keeps count-down timers by name in one static map, so a timer can be stopped and dropped by its
 * name or all of them at once; both cancel paths lock on the class.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.os.CountDownTimer;

import java.util.HashMap;
import java.util.Map;

/**
 * Named count-down timers (e.g. "cidCacheTimer").
 */
public class CountDownUtil {
    private static final String TAG = "CountDownUtil";
    private static final Map<String, CountDownTimer> sTimers = new HashMap<>();

    public static synchronized void cancel(String name) {
        // Removing before cancelling means a second cancel with the same name finds nothing and
        // does nothing.
        CountDownTimer timer = sTimers.remove(name);
        if (timer != null) {
            timer.cancel();
            LogUtils.i(TAG, "cancel " + name);
        }
    }

    public static void cancel(String name, Context context) {
        cancel(name);
    }

    public static synchronized void cancelAll() {
        for (CountDownTimer timer : sTimers.values()) {
            timer.cancel();
        }
        // The map is cleared after the loop rather than inside it, so its values are not changed
        // while being iterated.
        sTimers.clear();
    }
}
