package com.privilin.hmcp;

import android.graphics.Color;

/**
 * SDK-wide settings. Most are fixed; PLAY_PREPARE, IS_DEBUG and the DEMO_TEST ids are assigned at run time.
 */
public class Constants {
    /** Debug logging of the player; the app sets it to false. */
    public static boolean IS_DEBUG = false;

    /** Set once a play request went out, so the next speed-test result applies the minimum-bitrate check. */
    public static boolean PLAY_PREPARE = false;

    /** getInputUrl() exposes the input URL only while this is on. */
    public static boolean GET_INPUT = false;

    /** getQRCodeData() adds screenshot, resolution and input URLs only while this is on. */
    public static boolean GET_QR_CODE_DATA = false;

    public static boolean CONFIG_IS_COMPATIBLE_IPV6 = false;

    /** After the RTC retries are spent, hand the failure to the listener, which switches to RTMP. */
    public static boolean CONFIG_RTC_CONNECT_FAILURE_TO_RTMP_SWITCH = true;

    /** Number of RTC reconnects before the connection counts as failed. */
    public static int CONFIG_RTC_RETRY_COUNT = 3;

    /**
     * Upper limit on the refreshes that REFRESH_STOKEN_DELAY delays.
     */
    public static int REFRESH_STOKEN_MAX_TIMES = 3;

    /** Seconds before a token refresh after a player error. */
    public static int REFRESH_STOKEN_DELAY = 2;

    /** Seconds between stream-URL waits. */
    public static int VIDEO_URL_TIMER_INTVAL = 5;

    /** Background colour while loading. */
    public static int LOADING_BG = Color.BLACK;

    /**
     * Assigned at run time; 0 until then.
     */
    public static int DEMO_TEST_INTERFACE_ID = 0;

    /**
     * Assigned at run time; 0 until then.
     */
    public static int DEMO_TEST_INSTANCE_ID = 0;

    /** Milliseconds to wait for the first frame. */
    public static long FIRST_FRAME_TIMEOUT = 15 * 1000;

    /** Milliseconds before a centred stick is released. */
    public static long TRACK_BALL_TASK_TIMER = 100;

    /** Cloud-id cache interval used when the play bundle gives none. */
    public static long DEFAULT_CID_CACHE_INTERVAL = 0;

    /** Milliseconds to wait for the WebRTC connection. */
    public static long wertcConnectTimeout = 10 * 1000;

    /** Milliseconds; socket.io options of the WebRTC signalling. */
    public static long webrtcSignalTimeout = 10 * 1000;

    /**
     * Milliseconds; the cap of socket.io's growing reconnection delay, so no wait between
     * reconnects exceeds 5 s.
     */
    public static long webrtcSignalReconnectionDelayMax = 5 * 1000;

    /**
     * Number of socket.io reconnection tries before the signalling stops reconnecting.
     */
    public static int webrtcSignalReconnectionAttempts = 3;

    /** Screen brightness 0..1 to apply; any other value leaves the brightness alone. */
    public static float SCREEN_BRIGHTNESS = -1f;

    /** onResponse(102, msg) text that tells the speed is below the minimum bitrate. */
    public static String MINIMUM_BITRATE = "minimum_bitrate";
}
