/*
 * Pins the arithmetic and parsing of the SDK's helper classes with fixed inputs. The areas are the
 * overlay's delay figures, the status callback JSON, both button-mapping formats, the speed
 * estimate, Android key codes to PC keys, and fitting a stick point onto the unit circle. Each
 * test builds its input directly and reads the result without any network. Robolectric supplies
 * the Android classes such as KeyEvent and JSONObject.
 */
package com.privilin.hmcp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.privilin.hmcp.beans.FrameDelayInfo;
import com.privilin.hmcp.rtc.widgets.beans.RtcVideoDelayInfo;
import com.privilin.hmcp.rtmp.widgets.beans.RtmpVideoDelayInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.webrtc.haima.HmFrameDelayInfo;

import app.util.AppUtils;

/**
 * The SDK utilities' rules that the player and the app rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkUtilsTest {

    @Test
    public void delayInfoTurnsTheMeasurementIntoTheOverlaysFigures() {
        RtcVideoDelayInfo rtc = new RtcVideoDelayInfo(new HmFrameDelayInfo("H264", "", 27, 8640, 3), 120);
        assertEquals(27, rtc.getVideoFps());
        assertEquals(8640, rtc.getBitRate());
        // With 27 frames and 3 lost, the expected 10.0 equals 3 out of the 30 frames sent, shown
        // with one decimal.
        assertEquals("10.0", rtc.getPacketsLostRate());
        assertEquals(120, rtc.getNetDelay());

        // RTMP takes the instance socket's delay; no frames is no loss, and the loss keeps two decimals
        FrameNetDelayInfo.getInstance().update(-5, 35);
        RtmpVideoDelayInfo rtmp = new RtmpVideoDelayInfo(new FrameDelayInfo(0, 0, 0));
        assertEquals("0", rtmp.getPacketsLostRate());
        assertEquals(35, rtmp.getNetDelay());
        // Two frames with one lost give 33.33, one out of three, with two decimals.
        assertEquals("33.33", new RtmpVideoDelayInfo(new FrameDelayInfo(2, 640, 1)).getPacketsLostRate());
    }

    @Test
    public void statusCallbackDataReadsAsTheAppParsesIt() throws Exception {
        String queue = "{\"queues\":[],\"message\":\"you are number 12\"}";

        // The queue JSON becomes the data of status 13; the assertions below show that data is
        // stored as a JSON string that has to be parsed a second time.
        String status = StatusCallbackUtil.getCallbackData(13, queue);

        assertEquals(13, AppUtils.getJsonInt(status, "status"));
        String data = new JSONObject(status).getString("data");
        assertEquals("you are number 12", new JSONObject(data).getString("message"));
    }

    @Test
    public void versionedMappingsAreKeyedByKeyCode() {
        ButtonMappingUtil util = new ButtonMappingUtil();

        // With a version key present, the numeric key 96 becomes a key-code entry and the
        // non-numeric "name" entry is not kept, leaving one map entry and no named mapping.
        util.initButtonMappings("{\"version\":\"2\",\"96\":{\"x\":0.5,\"y\":0.25},\"name\":{\"x\":1}}");

        assertEquals("2", util.getVersion());
        assertEquals(1, util.getMappingEventMap().size());
        assertEquals(0.25f, util.getMappingEventMap().get(96).y, 0f);
        assertNull(util.getButtonMapping());
    }

    @Test
    public void unversionedMappingsAreNamedButtons() {
        ButtonMappingUtil util = new ButtonMappingUtil();

        // Without a version key, the object reads as named buttons and the key-code map stays
        // empty.
        util.initButtonMappings("{\"buttonA\":{\"x\":0.5,\"y\":0.75}}");

        assertEquals(0.75f, util.getButtonMapping().buttonA.y, 0f);
        assertTrue(util.getMappingEventMap().isEmpty());
    }

    @Test
    public void speedIsMeanLessOneDeviationButNotBelowTheLowerQuartile() {
        // Mean 60; squared deviations 3600, 3600, 1600, 1600, 1600 sum to 12000, and 12000 / 5 =
        // 2400, whose root is 48.99, so myStd divides by the count. The lower quartile 0 lies
        // below 60 - 48.99 = 11.01, so the speed is mean less one deviation.
        SpeedGather spread = gather(0, 0, 100, 100, 100);
        float std = spread.myStd(60);
        assertEquals(48.99f, std, 0.01f);
        assertEquals(0f, spread.getQuarter(), 0f);
        assertEquals(60 - std, spread.getSpeed(60, std), 0.001f);

        // Mean 300; squared deviations sum to 100000, and 100000 / 5 = 20000 gives a deviation of
        // 141.42. 300 - 141.42 = 158.58 is below 200, so the expected 200 is the lower-quartile
        // floor.
        SpeedGather even = gather(100, 200, 300, 400, 500);
        assertEquals(300f, even.getMedian(), 0f);
        assertEquals(200f, even.getSpeed(300, even.myStd(300)), 0f);
    }

    @Test
    public void androidKeysMapToPcVirtualKeysOrZero() {
        // Letters and top-row digits expect their ASCII codes, while numpad 5 expects 0x65, not
        // the digit's 0x35; a key with no PC counterpart, here volume up, gives 0.
        assertEquals(0x41, KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_A));
        assertEquals(0x5A, KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_Z));
        assertEquals(0x35, KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_5));
        assertEquals(0x65, KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_NUMPAD_5));
        assertEquals(0x7B, KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_F12));
        assertEquals(0x0D, KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_ENTER));
        assertEquals(0, KeyMapUtil.androidKeyCode2PASSKey(KeyEvent.KEYCODE_VOLUME_UP));
    }

    @Test
    public void stickPointsOutsideTheUnitCircleMoveOntoIt() {
        // 0.36 + 0.49 = 0.85 lies inside the unit circle and 0.64 + 0.64 = 1.28 outside it; (3, 4)
        // has length 5, so it scales to (0.6, 0.8), returned as strings.
        assertTrue(TrackBallUtil.distencePC(0.6f, 0.7f));
        assertFalse(TrackBallUtil.distencePC(0.8f, 0.8f));
        assertArrayEquals(new String[]{"0.6", "0.8"}, TrackBallUtil.getPCdistence(3f, 4f));
    }

    private static SpeedGather gather(float... speeds) {
        SpeedGather gather = new SpeedGather();
        for (float speed : speeds) {
            gather.add(speed);
        }
        return gather;
    }
}
