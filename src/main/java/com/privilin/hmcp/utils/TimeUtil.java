package com.privilin.hmcp.utils;

/**
 * Time stamps (ms) of the start-up steps of a play session.
 */
public class TimeUtil {
    public static long StreamUrl;
    public static long MediaCodecCreate;
    public static long FirstFrameArrival;

    /**
     * The step times and the time from the stream URL to the decoder and to the first frame.
     */
    public static String logString() {
        // A step not yet reached is 0, which makes its difference negative.
        return "StreamUrl=" + StreamUrl
                + ", MediaCodecCreate=" + MediaCodecCreate + " (+" + (MediaCodecCreate - StreamUrl) + " ms)"
                + ", FirstFrameArrival=" + FirstFrameArrival + " (+" + (FirstFrameArrival - StreamUrl) + " ms)";
    }
}
