/*
 * Small helpers for IP address text, stack traces and thread checks.
 */
package com.privilin.hmcp.utils;

import android.os.Looper;
import android.util.Log;

import java.util.regex.Pattern;

public class Utils {

    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public static boolean isIpv4Address(String address) {
        return address != null && IPV4_PATTERN.matcher(address).matches();
    }

    /**
     * An IPv6 address as it is written in a URL host: "[addr]".
     */
    public static String getIpv6AddressStyle(String address) {
        // A null or already bracketed address is returned as is, so a second call does not add a
        // second pair of brackets.
        if (address == null || address.startsWith("[")) {
            return address;
        }
        return "[" + address + "]";
    }

    public static String exceptionStackTrace(Exception e) {
        return Log.getStackTraceString(e);
    }

    public static boolean isInMainThread() {
        // myLooper() is null on a thread without a looper, so such a thread counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
