/*
 * Checks two request formats over real HTTP. An error report sent to a MockWebServer must decode
 * from Base64 into 23 pipe-separated fields in fixed positions. A POST through RequestBuilder must
 * carry an authInfo header that AppBackend decodes into JSON with the account, customer id,
 * channel and API version. The first test redirects the reporter through the
 * CloudGameServer.PROPERTY system property and puts it back afterwards; the second points the
 * request at CloudGameServer's base URL and polls AppBackend.lastAuthInfo.
 */
package app.net.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtetor.cloud.game.mvp.model.entity.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import app.game.model.userinfo.UserInfoStore;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import standin.AppBackend;
import standin.CloudGameServer;

/**
 * What the server reads of the app's requests: the report body's positional fields and the authInfo header.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiEncodingTest {

    @Test
    public void theReportBodyDecodesToThePositionalFields() throws Exception {
        // The previous value is saved so the finally block can restore it, or clear it if it was
        // unset, leaving later tests' server address as it was.
        String property = System.getProperty(CloudGameServer.PROPERTY);
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("ok"));
            // Port 0 takes any free port; the property set next is built from the port actually
            // bound.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            System.setProperty(CloudGameServer.PROPERTY, "http://127.0.0.1:" + server.getPort());

            ErrorReporter.reportEvent(2020, "first", "second");

            // Waits at most 10 s; a null here means no report arrived, which the next assertion
            // names.
            RecordedRequest report = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull("no report arrived", report);
            assertEquals("/rpt2", report.getPath());
            // The -1 limit keeps trailing empty strings, so null fields at the end still count
            // toward the 23.
            String[] fields = new String(Base64.getDecoder().decode(report.getBody().readUtf8()), StandardCharsets.UTF_8).split("\\|", -1);
            assertEquals(23, fields.length);
            assertEquals("C2020", fields[0]);
            assertEquals(UserInfoStore.instance.getAccountOrDeviceId(), fields[1]);
            assertEquals("Android", fields[2]);
            assertEquals(Build.VERSION.RELEASE, fields[3]);
            assertEquals(ErrorReporter.deviceModel, fields[4]);
            assertEquals("14", fields[18]);
            // The two extra arguments of reportEvent land last, at 21 and 22, after the fixed
            // fields.
            assertEquals("first", fields[21]);
            assertEquals("second", fields[22]);
        } finally {
            if (property == null) {
                System.clearProperty(CloudGameServer.PROPERTY);
            } else {
                System.setProperty(CloudGameServer.PROPERTY, property);
            }
        }
    }

    @Test
    public void theBackendDecodesTheAuthInfoHeaderToTheAppsJson() throws Exception {
        String base = CloudGameServer.start();
        // Cleared before the request so that the poll below can only see this request's header.
        AppBackend.lastAuthInfo = null;

        RequestBuilder.getInstance().post(base + "/microCloud/game/exit", Object.class, new ResultCallback<Object>() {
            @Override
            public void onSuccess(BaseResp<Object> response) {
            }

            @Override
            public void onFailure(BaseResp<Object> response) {
            }
        }, "gameHistoryId", "1");

        // At most 200 rounds of 50 ms, about 10 s, stopping as soon as a header has been decoded.
        for (int i = 0; i < 200 && AppBackend.lastAuthInfo == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull("no decodable authInfo arrived", AppBackend.lastAuthInfo);
        JSONObject auth = JSON.parseObject(AppBackend.lastAuthInfo);
        assertEquals(UserInfoStore.instance.getAccountOrDeviceId(), auth.getString("account"));
        assertEquals("14", auth.getString("customerId"));
        assertEquals("gmc", auth.getString("appChannelId"));
        assertEquals("1.0", auth.getString("apiVersion"));
    }
}
