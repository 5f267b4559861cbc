/*
 * Tests the outcome of HmcpManager.init in three cases. CloudGameServer's access key succeeds,
 * sets INIT_SUCCESS and yields two resolutions; an unknown key fails with a message containing
 * "refused"; a service URL nobody listens on fails. Each test first points the SDK at a service
 * with useService. The init helper then idles the main looper until the listener answers, and the
 * two helpers are reused by the other SDK tests.
 */
package com.privilin.hmcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.privilin.hmcp.listeners.OnInitCallBackListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import standin.CloudGameServer;

/**
 * HmcpManager's initialisation against the cloud-game service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HmcpManagerTest {

    /** The SDK keeps its service URL: the next tests find the stand-in again. */
    @After
    public void useTheStandInAgain() throws Exception {
        useService(CloudGameServer.start());
    }

    @Test
    public void initSucceedsWithTheServicesAccessKey() throws Exception {
        useService(CloudGameServer.start());

        assertEquals("success", init(CloudGameServer.ACCESS_KEY_ID));
        assertTrue(HmcpManager.INIT_SUCCESS);
        assertEquals(2, HmcpManager.getInstance().getResolutionDatas().size());
    }

    @Test
    public void initFailsWithARefusedAccessKey() throws Exception {
        useService(CloudGameServer.start());

        String result = init("not-a-key");

        assertTrue(result, result.startsWith("fail:") && result.contains("refused"));
        assertFalse(HmcpManager.INIT_SUCCESS);
    }

    @Test
    public void initFailsWhenTheServiceCannotBeReached() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket straight away yields a port with nothing listening
        // on it, so the init request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        useService("http://127.0.0.1:" + closedPort);

        String result = init(CloudGameServer.ACCESS_KEY_ID);

        assertTrue(result, result.startsWith("fail:"));
        assertFalse(HmcpManager.INIT_SUCCESS);
    }

    /** Points the SDK at the service under base (the stand-in's base URL). */
    public static void useService(String base) {
        Bundle bundle = new Bundle();
        // The auth URL is the base with REST_PATH appended; setServiceUrl must answer true, or the
        // test stops here.
        bundle.putString(HmcpManager.BUNDLE_HMCP_SAAS_AUTH_URL, base + HmcpManager.REST_PATH);
        assertTrue(HmcpManager.getInstance().setServiceUrl(bundle));
    }

    /** HmcpManager's init with the access key, as the app calls it; what the listener heard: "success" or "fail:<msg>". */
    public static String init(String accessKeyId) throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putString(HmcpManager.ACCESS_KEY_ID, accessKeyId);
        bundle.putString(HmcpManager.CHANNEL_ID, "test");
        // A one-element array lets the anonymous listener write the outcome that the loop below
        // and the return read.
        final String[] result = new String[1];
        HmcpManager.getInstance().init(bundle, RuntimeEnvironment.getApplication(), new OnInitCallBackListener() {
            @Override
            public void success() {
                result[0] = "success";
            }

            @Override
            public void fail(String errorMsg) {
                result[0] = "fail:" + errorMsg;
            }
        });
        // Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 s; idling runs
        // whatever was posted to the main looper, so a callback delivered through it can fire.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer from HmcpManager.init", result[0] != null);
        return result[0];
    }
}
