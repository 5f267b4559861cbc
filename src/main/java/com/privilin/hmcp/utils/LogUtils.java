/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text "null"
 * instead of passing null on.
 */
package com.privilin.hmcp.utils;

import android.util.Log;

import java.util.Locale;

/**
 * Log helper of the SDK; writes to android.util.Log.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * Info log with a String.format pattern.
     */
    public static void ifmt(String tag, String format, Object... args) {
        // Locale.US keeps ASCII digits and '.' whatever the device locale. A pattern that does not
        // fit the arguments throws IllegalFormatException.
        Log.i(tag, String.format(Locale.US, format, args));
    }
}
