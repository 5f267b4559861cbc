package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.PointCoord2;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.HmcpManagerTest;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.PlayerListenerAdapter;
import com.privilin.hmcp.rtc.widgets.RtcVideoView;
import com.privilin.hmcp.rtmp.widgets.RtmpVidewView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import standin.CloudGameServer;

/**
 * HmcpVideoView in an activity, played as the app plays it (play(Bundle), then play() on status 1)
 * against the cloud-game service stand-in, until the first frame (status 102); then what the stream views make
 * of the user's input and of the app's calls and the service's messages during the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HmcpVideoViewTest {
    /**
     * The status reported when the first frame is shown.
     */
    private static final int FIRST_FRAME = 102;

    /**
     * These statics are saved because the WebRTC tests change them, and tearDown has to restore
     * them for other tests in the same JVM.
     */
    private final long mRtcConnectTimeout = Constants.wertcConnectTimeout;
    private final int mRtcRetryCount = Constants.CONFIG_RTC_RETRY_COUNT;
    private HmcpVideoView mVideoView;
    private Recorder mListener;

    @Before
    public void setUp() throws Exception {
        HmcpManagerTest.useService(CloudGameServer.start());
        assertEquals("success", HmcpManagerTest.init(CloudGameServer.ACCESS_KEY_ID));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mVideoView = new HmcpVideoView(activity, null);
        activity.setContentView(mVideoView);
        // The Recorder holds the view so that it can answer status 1 with play() and status 7 with
        // entryQueue().
        mListener = new Recorder(mVideoView);
        mVideoView.setHmcpPlayerListener(mListener);
    }

    @After
    public void tearDown() {
        Constants.wertcConnectTimeout = mRtcConnectTimeout;
        Constants.CONFIG_RTC_RETRY_COUNT = mRtcRetryCount;
        // Releases the session so that its sockets and wake lock don't carry over into the next
        // test.
        mVideoView.release();
    }

    /**
     * The RTMP session reaches its first frame; then the view gives the figures of its stream (the stand-in's frames,
     * every 10th number left out) and the network delay (the instance socket's heartbeat), which a slow link raises.
     */
    @Test
    public void anRtmpSessionReachesTheFirstFrameAndMeasuresItsStream() throws Exception {
        // Every 10th frame number is left out, about 10 % loss, so asserting more than 2 leaves a
        // margin; the finally block resets this for later tests.
        CloudGameServer.skipFrameNumbers(10);
        try {
            mVideoView.play(playBundle(0));

            waitForFirstFrame(RtmpVidewView.class);
            final AbsIjkVideoView stream = (AbsIjkVideoView) mVideoView.getChildAt(0);
            // Below 80 means the normal heartbeat has been measured before the slow one is set.
            waitFor(() -> stream.getClockDiffVideoLatencyInfo() != null && stream.getClockDiffVideoLatencyInfo().getVideoFps() > 0
                    && stream.getClockDiffVideoLatencyInfo().getNetDelay() < 80);
            VideoDelayInfo info = stream.getClockDiffVideoLatencyInfo();
            // These figures come from a live measurement, hence ±3 fps and ±500 on the bit rate
            // (frame rate × (8 + FRAME_PAYLOAD)).
            assertEquals(CloudGameServer.FRAME_RATE, info.getVideoFps(), 3);
            assertEquals(CloudGameServer.FRAME_RATE * (8 + CloudGameServer.FRAME_PAYLOAD), info.getBitRate(), 500);
            assertTrue(info.getPacketsLostRate(), Float.parseFloat(info.getPacketsLostRate()) > 2);

            // The 200 ms must show up in the measured net delay.
            CloudGameServer.delayHeartbeat(200);
            waitFor(() -> stream.getClockDiffVideoLatencyInfo().getNetDelay() >= 200);
        } finally {
            CloudGameServer.delayHeartbeat(0);
            CloudGameServer.skipFrameNumbers(0);
        }
    }

    /**
     * A view with no player listener plays an RTMP session to its first frame, joins the instance's
     * input socket, and stops it.
     */
    @Test
    public void anRtmpSessionPlaysAndStopsWithoutAListener() throws Exception {
        // With no listener nobody answers status 1, so play() is called directly below.
        mVideoView.setHmcpPlayerListener(null);
        mVideoView.play(playBundle(0));
        mVideoView.play();

        final RtmpVidewView stream = (RtmpVidewView) mVideoView.getChildAt(0);
        // Player state 3 is the RTMP view's first frame, as the WebRTC fallback test also relies
        // on.
        waitFor(() -> stream.mPlayerState == 3 && CloudGameServer.socketOpened("/ws/input?cid=" + stream.getCid()));
        mVideoView.release();
        // Runs what release() posted, so its cleanup runs within this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The service finds the user's game open elsewhere (operation 21): the view tells the app (status 27) and ends
     * the session with the service's error as the stop reason it records.
     */
    @Test
    public void anRtmpSessionEndsWhenTheGameIsOpenElsewhere() throws Exception {
        mVideoView.play(playBundle(0));
        waitForFirstFrame(RtmpVidewView.class);
        String cid = ((AbsIjkVideoView) mVideoView.getChildAt(0)).getCid();

        // The payload is a JSON string nested inside the message below, not a nested object.
        String payload = new JSONObject().put("operation", 21).put("errorCode", "100021").put("errorMsg", "open").toString();
        // 1 means exactly one open access socket for this cid received the message.
        assertEquals(1, CloudGameServer.sendToGameClient("/ws/access", cid,
                new JSONObject().put("type", 2).put("ack", 0).put("payload", payload).toString()));
        waitFor(() -> mListener.statuses.contains("27 RtmpVidewView"));
        // The stop reason must be logged as event 13053 carrying the service's error code.
        assertTrue(ShadowLog.getLogsForTag("CountlyUtil").stream()
                .anyMatch(item -> item.msg.startsWith("event 13053") && item.msg.contains("\"errorCode\":\"100021\"")));
    }

    @Test
    public void theMappedLeftStickOfAnRtmpSessionPressesMovesAndLifts() throws Exception {
        leftStickPressesMovesAndLifts(playRtmp());
    }

    @Test
    public void restartingAPausedRtmpGameKeepsTheScreenOnOnce() throws Exception {
        restartKeepsTheScreenOnOnce(playRtmp());
    }

    @Test
    public void aWebRtcSessionReachesTheFirstFrame() throws Exception {
        mVideoView.play(playBundle(1));

        waitForFirstFrame(RtcVideoView.class);
    }

    /**
     * The WebRTC connection is not up within the connect timeout and no retry is left: the view
     * changes to RTMP, which plays the session to its first frame.
     */
    @Test
    public void aWebRtcSessionThatCannotConnectSwitchesToRtmp() throws Exception {
        // A 1 ms timeout with no retries forces the switch to RTMP at once; tearDown restores both
        // values.
        Constants.wertcConnectTimeout = 1;
        Constants.CONFIG_RTC_RETRY_COUNT = 0;
        mVideoView.play(playBundle(1));
        // The session starts as WebRTC before the switch.
        assertTrue(mVideoView.getChildAt(0) instanceof RtcVideoView);

        // the RTMP view's own first frame (its player state 3): the listener's 102 may come from either view around
        // the switch
        waitFor(() -> mVideoView.getChildAt(0) instanceof RtmpVidewView
                && ((RtmpVidewView) mVideoView.getChildAt(0)).mPlayerState == 3);
        // The WebRTC view has been removed, not kept beside the RTMP view.
        assertEquals(1, mVideoView.getChildCount());
    }

    /**
     * A switch to a resolution whose peak bit rate is not in the session's list is asked for
     * without a crash.
     */
    @Test
    public void aSwitchToAResolutionOutsideTheListIsAskedFor() throws Exception {
        playWebRtc();
        ResolutionInfo other = new ResolutionInfo();
        other.id = "3";
        other.peakBitRate = "1000000";

        // A resolution missing from the list must still return true instead of throwing.
        assertTrue(mVideoView.onSwitchResolution(0, other, 1));
    }

    @Test
    public void aCancelledTwoFingerTouchReleasesEachFinger() throws Exception {
        cancelledTwoFingerTouchReleasesEachFinger(playWebRtc());
    }

    @Test
    public void aCancelledTwoFingerTouchOnAnRtmpSessionReleasesEachFinger() throws Exception {
        cancelledTwoFingerTouchReleasesEachFinger(playRtmp());
    }

    @Test
    public void theMappedLeftStickPressesMovesAndLifts() throws Exception {
        leftStickPressesMovesAndLifts(playWebRtc());
    }

    @Test
    public void aJoystickStartsTheGamepadOnceTheInstanceSocketIsOpen() throws Exception {
        joystickStartsTheGamepadOnceTheInstanceSocketIsOpen(1, RtcVideoView.class);
    }

    @Test
    public void aJoystickStartsTheGamepadOfAnRtmpSessionOnceTheInstanceSocketIsOpen() throws Exception {
        joystickStartsTheGamepadOnceTheInstanceSocketIsOpen(0, RtmpVidewView.class);
    }

    /**
     * A burst that drags, releases and drags again presses again before its second drag.
     */
    @Test
    public void aBurstPressesAgainAfterARelease() throws Exception {
        playWebRtc().sendMorePointEvent(dragReleaseDrag(), 1);
        burstPressedAgain();
    }

    @Test
    public void aBurstOfAnRtmpSessionPressesAgainAfterARelease() throws Exception {
        playRtmp().sendMorePointEvent(dragReleaseDrag(), 1);
        burstPressedAgain();
    }

    @Test
    public void aRestartedGameKeepsTheScreenOnOnce() throws Exception {
        restartKeepsTheScreenOnOnce(playWebRtc());
    }

    /**
     * The system cancels a two-finger touch: each finger is released at its own point.
     */
    private void cancelledTwoFingerTouchReleasesEachFinger(AbsIjkVideoView stream) throws Exception {
        stream.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
        // Pointer index 1 is shifted into the action, so this is the second finger going down.
        stream.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
        stream.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 2));

        // A cancel releases both fingers: two "mouse:2:" texts, one for each finger, at the same
        // points as their presses.
        waitFor(() -> sentToInstance("mouse:2:").size() == 2);
        assertEquals(sentToInstance("mouse:1:"), sentToInstance("mouse:2:"));
    }

    /**
     * A joystick moved before the instance socket is open starts the remote gamepad once it is;
     * its d-pad pressed right goes to the instance as its hat axes.
     */
    private void joystickStartsTheGamepadOnceTheInstanceSocketIsOpen(int streamType, Class<?> streamView) throws Exception {
        mVideoView.play(playBundle(streamType));
        AbsIjkVideoView stream = (AbsIjkVideoView) mVideoView.getChildAt(0);
        // the session is asked for, its instance socket not yet open
        stream.onGenericMotionEvent(stick(1, 0));

        waitForFirstFrame(streamView);
        waitFor(() -> stream.getWebSocket().isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE));
        stream.onGenericMotionEvent(joystick(MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y, 1, 0));
        // Waits for the Y hat axis, which the check below assumes comes after X.
        waitFor(() -> sentToInstance("gamePad:ABS_HAT0Y:").size() == 1);
        // Exactly one start, although the stick moved before the socket opened and the d-pad
        // after.
        assertEquals(1, sentToInstance("startGamePad:").size());
        assertEquals(Arrays.asList("1.0000"), sentToInstance("gamePad:ABS_HAT0X:"));
    }

    /**
     * A burst's points: it drags from 0.1 to 0.2, releases, and drags from 0.3 to 0.4.
     */
    private static PointCoord dragReleaseDrag() {
        PointCoord burst = new PointCoord();
        // keyType 1 for a drag step and 0 for a release, giving drag, release, drag.
        burst.pointList = Arrays.asList(step(0.1f, 1), step(0.2f, 0), step(0.3f, 1), step(0.4f, 0));
        return burst;
    }

    /**
     * The burst of dragReleaseDrag pressed at the start of each drag.
     */
    private static void burstPressedAgain() throws Exception {
        waitFor(() -> sentToInstance("mouse:2:").size() == 2);
        // One press at the start of each drag, and two releases.
        assertEquals(Arrays.asList("0.1000,0.1000", "0.3000,0.3000"), sentToInstance("mouse:1:"));
    }

    /**
     * Mapping mode, the left stick at (0.5, 0.5) with radii 0.1 and 0.2: pushed right it presses
     * its centre and moves there, released it comes back and lifts; in portrait its moves keep
     * the turned axes of its press.
     */
    private void leftStickPressesMovesAndLifts(AbsIjkVideoView stream) throws Exception {
        waitFor(() -> stream.getWebSocket().isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE));
        ButtonMappings mappings = new ButtonMappings();
        mappings.trackBallL = new PointCoord();
        mappings.trackBallL.x = 0.5f;
        mappings.trackBallL.y = 0.5f;
        mappings.trackBallL.rx = 0.1f;
        mappings.trackBallL.ry = 0.2f;
        stream.setButtonMapping(mappings);
        assertTrue(stream.setButtonMappingMode(4));

        stream.onGenericMotionEvent(stick(1, 0));
        stream.onGenericMotionEvent(stick(0, 0));
        waitFor(() -> sentToInstance("mouse:").size() == 4);
        // Press (1) at the centre, move (3) to 0.5 + 1 × rx = 0.6, move back to the centre, then
        // lift (2).
        assertEquals(Arrays.asList("1:0.5000,0.5000", "3:0.6000,0.5000", "3:0.5000,0.5000", "2:0.5000,0.5000"),
                sentToInstance("mouse:"));

        stream.setScreenOrientation(ScreenOrientation.PORTRAIT);
        stream.onGenericMotionEvent(stick(1, 0));
        stream.onGenericMotionEvent(stick(1, 0));
        waitFor(() -> sentToInstance("mouse:").size() == 7);
        // In portrait an x push moves y by ry: 0.5 − 1 × 0.2 = 0.3. The repeated push moves again
        // without a second press.
        assertEquals(Arrays.asList("1:0.5000,0.5000", "3:0.5000,0.3000", "3:0.5000,0.3000"),
                sentToInstance("mouse:").subList(4, 7));
    }

    /**
     * The screen is kept on after a paused game restarts, and held once when it was already on, so that the next
     * pause lets it sleep.
     */
    private static void restartKeepsTheScreenOnOnce(AbsIjkVideoView stream) {
        stream.pauseGame();
        stream.restartGame(600);
        // Read by field name, so renaming mWakeLock breaks this test.
        PowerManager.WakeLock lock = ReflectionHelpers.getField(stream, "mWakeLock");
        assertTrue(lock.isHeld());

        // A second restart while the lock is already held must not take it again; otherwise one
        // pause would leave it held.
        stream.restartGame(600);
        stream.pauseGame();
        assertFalse(lock.isHeld());
    }

    /**
     * The app's play bundle (ZennoRioActivity.setFullScreen).
     */
    private static Bundle playBundle(int streamType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("orientation", ScreenOrientation.LANDSCAPE);
        bundle.putInt("appId", 0);
        bundle.putString("appChannel", "test");
        bundle.putString("appName", "com.example.game");
        bundle.putString("cToken", "token");
        bundle.putBoolean("archived", true);
        bundle.putString("protoData", "gmc");
        bundle.putBoolean("isShowTime", true);
        bundle.putInt("streamType", streamType);
        bundle.putInt("playTime", 600);
        return bundle;
    }

    /**
     * Plays a WebRTC session to its first frame; returns its stream view.
     */
    private RtcVideoView playWebRtc() throws Exception {
        mVideoView.play(playBundle(1));
        waitForFirstFrame(RtcVideoView.class);
        return (RtcVideoView) mVideoView.getChildAt(0);
    }

    /**
     * Plays an RTMP session to its first frame and its instance input socket; returns its stream view.
     */
    private RtmpVidewView playRtmp() throws Exception {
        mVideoView.play(playBundle(0));
        waitForFirstFrame(RtmpVidewView.class);
        RtmpVidewView stream = (RtmpVidewView) mVideoView.getChildAt(0);
        waitFor(() -> stream.getWebSocket().isConnect(WebSocketManager.WebSocketType.TYPE_INSTANCE));
        return stream;
    }

    /**
     * The texts starting with prefix the session sent on its instance input socket, oldest first.
     */
    private static List<String> sentToInstance(String prefix) {
        // Texts are looked up by HmcpManager's cloud id, which the session uses for its input
        // socket.
        return CloudGameServer.received("/ws/input", HmcpManager.getInstance().getCloudId()).stream()
                .filter(text -> text.startsWith(prefix)).map(text -> text.substring(prefix.length()))
                .collect(Collectors.toList());
    }

    /**
     * A touch event of its first count fingers, the n-th at (100 n, 80 n).
     */
    private static MotionEvent touch(int action, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger n (n = i + 1) sits at (100 n, 80 n): (100, 80) and (200, 160).
            coords[i].x = 100 * (i + 1);
            coords[i].y = 80 * (i + 1);
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * A move of a joystick's left stick to (x, y).
     */
    private static MotionEvent stick(float x, float y) {
        return joystick(MotionEvent.AXIS_X, MotionEvent.AXIS_Y, x, y);
    }

    /**
     * A joystick's move that sets the axes xAxis and yAxis to x and y.
     */
    private static MotionEvent joystick(int xAxis, int yAxis, float x, float y) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(xAxis, x);
        coords[0].setAxisValue(yAxis, y);
        // Device id 5 matches the device attached below, and both use the joystick source.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, 5, 0,
                InputDevice.SOURCE_JOYSTICK, 0);
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(
                new InputDevice.Builder().setId(5).setSources(InputDevice.SOURCE_JOYSTICK).build());
        return event;
    }

    /**
     * A point of a burst at (at, at) whose step to the next point is of that key type.
     */
    private static PointCoord2 step(float at, int keyType) {
        PointCoord2 step = new PointCoord2();
        step.x = at;
        step.y = at;
        step.keyType = keyType;
        return step;
    }

    /**
     * Waits for the first-frame status sent while the stream view is of that kind.
     */
    private void waitForFirstFrame(Class<?> streamView) throws Exception {
        // Matches the Recorder's "<status> <view class>" text, so a 102 from another kind of view
        // doesn't count.
        final String expected = FIRST_FRAME + " " + streamView.getSimpleName();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mListener.statuses.contains(expected);
            }
        });
    }

    /**
     * Runs the main looper (its clock along with the wall clock) until the condition holds, at most
     * 20 s.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            // idleFor advances the looper clock by 20 ms each round so delayed posts come due;
            // 1000 rounds ≈ 20 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in 20 s");
    }

    /**
     * Records the statuses ("&lt;status&gt; &lt;kind of stream view&gt;") and answers them as the app
     * does (ZennoRioListener): 1 plays, 7 queues.
     */
    private static class Recorder extends PlayerListenerAdapter {
        final HmcpVideoView videoView;
        final List<String> statuses = new CopyOnWriteArrayList<>();

        Recorder(HmcpVideoView videoView) {
            this.videoView = videoView;
        }

        @Override
        public void HmcpPlayerStatusCallback(String statusInfo) {
            int status;
            try {
                // Status texts that aren't JSON with a "status" field are ignored.
                status = new JSONObject(statusInfo).getInt("status");
            } catch (Exception e) {
                return;
            }
            // Records the child at the time of the callback, which tells which stream view sent it
            // around a switch.
            statuses.add(status + " " + videoView.getChildAt(0).getClass().getSimpleName());
            if (status == 1) {
                // Without this play() no session starts, just as with the app's listener.
                videoView.play();
            } else if (status == 7) {
                videoView.entryQueue();
            }
        }
    }
}
