// Stand-in for the SDK's native frame-delay bridge (JNI into libijkplayer_privilin.so), which is
// not available here. It keeps the values and listener handed to it; nothing native reports back
// through the listener. getFrameDelayInfoNow() gives the figures the ijk player stand-in counted.
package com.privilin.hmcp.utils;

import com.privilin.hmcp.beans.FrameDelayInfo;

import standin.FrameCounter;
import tv.privilin.ijk.media.player.IjkMediaPlayer;

public class CcallJava {
    private static OnFrameDelayListener sOnFrameDelayListener;
    private static int sFrameDelayMillis;
    private static boolean sIjkplayLog;

    public interface OnFrameDelayListener {
        void onFrameDelay(int delayType, int delayThreshold, int delayCount, float scale);

        void reportFrameDelayInfo(String info);

        void notifyStasticInfo(int type, long value, String data);
    }

    public static void setOnFrameDelayListener(OnFrameDelayListener listener) {
        sOnFrameDelayListener = listener;
    }

    /**
     * @return the result text of the native call: the delay now set, in ms
     */
    public static String setFrameDelayMillis(int millis) {
        sFrameDelayMillis = millis;
        return String.valueOf(sFrameDelayMillis);
    }

    public static void setIjkplayLog(boolean enable) {
        sIjkplayLog = enable;
    }

    public FrameDelayInfo getFrameDelayInfoNow() {
        FrameCounter frames = IjkMediaPlayer.frames();
        // Figures come from IjkMediaPlayer's counts here, not native measuring; none counted gives
        // zeros.
        return frames == null ? new FrameDelayInfo(0, 0, 0)
                : new FrameDelayInfo(frames.framesPerSecond, frames.bytesPerSecond, frames.framesLostPerSecond);
    }
}
