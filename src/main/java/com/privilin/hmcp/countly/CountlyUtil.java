package com.privilin.hmcp.countly;

import com.privilin.hmcp.utils.LogUtils;

/**
 * Records the SDK's analytics events (ids such as "12031") with the session they belong to.
 * No remote service: each event is written to the log under tag "CountlyUtil".
 */
public class CountlyUtil {
    private static final String TAG = "CountlyUtil";

    /**
     * The public statics are read each time an event is logged, so an event carries the values at
     * that moment; an unset one prints as "null".
     */
    public static String mUID;
    public static String mExtraId;
    public static String mResolutionID;
    public static String mLastCloudID;
    /** Play sequence number of this process, counted up by each play. */
    public static int mSEQ;

    private static String sAppName;
    private static String sAppChannel;

    public static void setAppInfo(String appName, String appChannel) {
        sAppName = appName;
        sAppChannel = appChannel;
    }

    public static void recordEvent(String eventId) {
        // With no value the log shows "[]".
        recordEvent(eventId, "");
    }

    public static void recordEvent(String eventId, String value) {
        LogUtils.i(TAG, "event " + eventId + " [" + value + "]" + session());
    }

    public static void recordErrorEvent(String error) {
        LogUtils.e(TAG, "error [" + error + "]" + session());
    }

    private static String session() {
        // String concatenation prints any field that was never set as "null".
        return " uid=" + mUID + ", seq=" + mSEQ + ", app=" + sAppName + ", channel=" + sAppChannel
                + ", extraId=" + mExtraId + ", resolution=" + mResolutionID + ", lastCid=" + mLastCloudID;
    }
}
