/*
 * Builds a JSON scene object for each named play scene and passes it to the listener's
 * onSceneChanged, while network changes go straight to onNetworkChanged; every method does nothing
 * when the listener is null.
 */
package com.privilin.hmcp.business;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.R;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.listeners.HmcpPlayerListener;

/**
 * <p>Tells the app's listener about play scenes: onSceneChanged with
 * {"sceneId": &lt;scene&gt;, "extraInfo": ...} (the keys are the scene_id / scene_extra_info
 * strings), and network changes through onNetworkChanged.</p>
 */
public class SendSceneState {

    /**
     * Needs no Context because no scene JSON is built; the state object is passed through as it
     * is.
     */
    public static void networkCuts(HmcpPlayerListener listener, NetWorkState state) {
        if (listener != null) {
            listener.onNetworkChanged(state);
        }
    }

    /**
     * Scene methods without extra data pass null as extraInfo.
     */
    public static void firstFrameArrival(Context context, HmcpPlayerListener listener) {
        send(context, listener, "firstFrameArrival", null);
    }

    public static void startWait(Context context, HmcpPlayerListener listener) {
        send(context, listener, "startWait", null);
    }

    public static void needWait(Context context, HmcpPlayerListener listener) {
        send(context, listener, "needWait", null);
    }

    public static void speedTestStart(Context context, HmcpPlayerListener listener) {
        send(context, listener, "speedTestStart", null);
    }

    /**
     * speed: the measured speed in KB/s, as extraInfo {"speed": ...}.
     */
    public static void speedTestCompleted(Context context, HmcpPlayerListener listener, float speed) {
        // The extra JSON is serialized first and stored as a string value, so for speed 512.5 the
        // scene carries extraInfo as the text {"speed":512.5}, not as a nested object.
        JSONObject extra = new JSONObject();
        extra.put("speed", speed);
        send(context, listener, "speedTestCompleted", extra.toJSONString());
    }

    public static void startPlayingTitles(Context context, HmcpPlayerListener listener) {
        send(context, listener, "startPlayingTitles", null);
    }

    public static void exchangeControlSuccess(Context context, HmcpPlayerListener listener) {
        send(context, listener, "exchangeControlSuccess", null);
    }

    public static void exchangeControlFail(Context context, HmcpPlayerListener listener) {
        send(context, listener, "exchangeControlFail", null);
    }

    public static void exchangeControlOtherFail(Context context, HmcpPlayerListener listener) {
        send(context, listener, "exchangeControlOtherFail", null);
    }

    public static void exchangeControlRestoreSuccess(Context context, HmcpPlayerListener listener) {
        send(context, listener, "exchangeControlRestoreSuccess", null);
    }

    public static void exchangeControlRestoreFail(Context context, HmcpPlayerListener listener) {
        send(context, listener, "exchangeControlRestoreFail", null);
    }

    private static void send(Context context, HmcpPlayerListener listener, String sceneId, String extraInfo) {
        // Returning here before any Context use means callers may pass a null context when no
        // listener is set.
        if (listener == null) {
            return;
        }
        JSONObject scene = new JSONObject();
        // Key names come from string resources rather than constants, so the scene keys follow
        // whatever those resources hold.
        scene.put(context.getString(R.string.privilin_hmcp_scene_id), sceneId);
        scene.put(context.getString(R.string.privilin_hmcp_scene_extra_info), extraInfo);
        listener.onSceneChanged(scene.toJSONString());
    }
}
