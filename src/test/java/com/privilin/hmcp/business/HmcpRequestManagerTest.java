/*
 * Drives a play request of an RtmpVidewView in a Robolectric activity and checks that a service
 * URL with nothing listening ends in HmcpRequestManager's unreachable-service error. Setup points
 * the SDK at CloudGameServer and initialises it with the valid key. The test then swaps in the
 * closed port, so the failure comes from the play request. The Recorder collects status and error
 * callbacks into one list, and waitFor idles the main looper until an entry holds the error
 * constant.
 */
package com.privilin.hmcp.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.HmcpManagerTest;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.PlayerListenerAdapter;
import com.privilin.hmcp.rtmp.widgets.RtmpVidewView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.CloudGameServer;

/**
 * A play request of the RTMP view through HmcpRequestManager, against the cloud-game service
 * stand-in: startPlay -> HmcpManager.init -> requestData -> cloud service -> access socket ->
 * stream (operation 5) -> instance socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HmcpRequestManagerTest {

    /**
     * JUnit builds a new test instance for each test method, so the recorded statuses start empty
     * every time.
     */
    private final Recorder mListener = new Recorder();
    private RtmpVidewView mView;

    @Before
    public void setUp() throws Exception {
        HmcpManagerTest.useService(CloudGameServer.start());
        assertEquals("success", HmcpManagerTest.init(CloudGameServer.ACCESS_KEY_ID));

        // setup() takes the activity through create, start and resume, so the view is added to a
        // live activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = new RtmpVidewView(activity);
        activity.setContentView(mView);
        mView.setHmcpPlayerListener(mListener);
    }

    /** The SDK keeps its service URL: the next tests find the stand-in again. */
    @After
    public void useTheStandInAgain() throws Exception {
        HmcpManagerTest.useService(CloudGameServer.start());
    }

    @Test
    public void aPlayRequestToAServiceThatCannotBeReachedEndsInTheRetryError() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Swapped only after setUp's init succeeded, so init itself never meets the closed port.
        HmcpManagerTest.useService("http://127.0.0.1:" + closedPort);

        mView.play(playBundle());
        mView.startPlay();

        // Matched with contains because an entry is either a whole status JSON string or a "code
        // message" pair, and either may carry the error constant.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String status : mListener.statuses) {
                    if (status.contains(HmcpRequestManager.ERROR_SERVICE_UNREACHABLE)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static Bundle playBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("orientation", ScreenOrientation.LANDSCAPE);
        bundle.putInt("playTime", 600);
        bundle.putString("appName", "com.example.game");
        bundle.putString("appChannel", "test");
        bundle.putString("cToken", "token");
        bundle.putString("extraId", "");
        return bundle;
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds with 20 ms sleeps give the 10 s bound; the condition is checked right after
        // each idle, so a result posted to the main looper is seen at once.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in 10 s");
    }

    private static class Recorder extends PlayerListenerAdapter {
        /**
         * A copy-on-write list lets waitFor iterate it on the test thread while a callback adds to
         * it, without a ConcurrentModificationException.
         */
        final List<String> statuses = new CopyOnWriteArrayList<>();

        @Override
        public void HmcpPlayerStatusCallback(String statusInfo) {
            statuses.add(statusInfo);
        }

        @Override
        public void onPlayerError(String errorCode, String errorMsg) {
            // Errors are kept in the same list as "code message", so the waiter finds the error
            // constant whichever callback carried it.
            statuses.add(errorCode + " " + errorMsg);
        }
    }
}
