// Stand-in for the app's own backend (a game's server; a plain stand-in, not a rebuild), served by CloudGameServer
// on 127.0.0.1 under the paths RequestKeys and ErrorReporter name (the app takes the base URL from the system
// property "cloudgame.server"). Answers are the app's envelope {"code", "msg", "result"}; code 10000 is success.
//   POST /microCloud/login      sign-in (form: customerId, channelCode, pkgName, appChannelId, account): the user
//                               info. The user has no plays and no play time left: the trial check of the app
//                               ends the start there. Only a test's own call to givePlays(...) gives the next
//                               signed-in user plays; refuseSignIn(true) makes the sign-ins answer a refusal.
//                               giveUserFields(...) adds fields to the next user's info (download URLs and so on).
//   POST /microCloud/game/into  start of play: opens a play record {"gameHistoryId": n}.
//   POST /microCloud/game/exit  end of play (form: gameHistoryId): closes it.
//   POST /rpt2                  the app's event reports: taken and answered 200.
// The authInfo header (the app's JSON, AES/ECB under the app's 16-byte key, Base64'd) is decoded and kept as
// lastAuthInfo; the report bodies are taken as they come.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class AppBackend {
    private static final Logger LOG = Logger.getLogger("AppBackend");
    private static final int CODE_SUCCESS = 10000;
    private static final int CODE_REFUSED = 10001;

    private static final AtomicLong sNextHistoryId = new AtomicLong(1);
    private static int sPlays;
    private static long sPlayTimeMillis;
    private static boolean sSignInRefused;
    private static JSONObject sUserFields = new JSONObject();

    /** The decoded authInfo header of the last request that had one. */
    public static volatile String lastAuthInfo;

    private AppBackend() {
    }

    /** For tests only: the next signed-in user has count plays and timeMillis of play time left. */
    public static synchronized void givePlays(int count, long timeMillis) {
        sPlays = count;
        sPlayTimeMillis = timeMillis;
    }

    /**
     * For tests only: fields the next signed-in user's info also has, e.g. the game APK's downloadUrl1/downloadUrl2
     * and appSize, a versionUpdate or a promotionMaterial (their URLs on FileServer).
     */
    public static synchronized void giveUserFields(JSONObject fields) {
        sUserFields = fields;
    }

    /** For tests only: while refused, every sign-in is answered with a refusal. */
    public static synchronized void refuseSignIn(boolean refused) {
        sSignInRefused = refused;
    }

    /** True for the paths this backend serves. */
    public static boolean serves(String path) {
        return path.startsWith("/microCloud/") || path.startsWith("/rpt2");
    }

    public static MockResponse dispatch(RecordedRequest request) {
        String path = HttpUrl.get("http://127.0.0.1" + request.getPath()).encodedPath();
        String form = request.getBody().readUtf8();
        if (request.getHeader("authInfo") != null) {
            lastAuthInfo = decodeAuthInfo(request.getHeader("authInfo"));
        }
        switch (path) {
            case "/microCloud/login":
                return signIn(HttpUrl.get("http://127.0.0.1/?" + form));
            case "/microCloud/game/into": {
                JSONObject record = new JSONObject();
                record.put("gameHistoryId", sNextHistoryId.getAndIncrement());
                LOG.info("start of play, record " + record.get("gameHistoryId"));
                return answer(CODE_SUCCESS, "ok", record);
            }
            case "/microCloud/game/exit":
                LOG.info("end of play, " + form);
                return answer(CODE_SUCCESS, "ok", "");
            case "/rpt2":
                return new MockResponse().setBody("ok");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static synchronized MockResponse signIn(HttpUrl form) {
        if (sSignInRefused) {
            LOG.info("sign-in refused");
            return answer(CODE_REFUSED, "sign-in refused", "");
        }
        String account = form.queryParameter("account");
        JSONObject user = new JSONObject();
        user.put("account", account);
        user.put("token", "standin-token-" + account);
        user.put("bid", CloudGameServer.ACCESS_KEY_ID);
        user.put("bidKey", "standin-bid-key");
        user.put("customerId", form.queryParameter("customerId"));
        user.put("appChannelId", form.queryParameter("appChannelId"));
        user.put("gameId", 1);
        user.put("waitShowMsg", "Starting the cloud game…");
        user.put("playRemainCount", sPlays);
        user.put("playRemainTime", sPlayTimeMillis);
        user.put("isUnLimitedPlayTime", 0);
        LOG.info("sign-in of " + account + ": " + sPlays + " plays, " + sPlayTimeMillis + " ms left");
        user.putAll(sUserFields);
        sUserFields = new JSONObject();
        sPlays = 0;
        sPlayTimeMillis = 0;
        return answer(CODE_SUCCESS, "ok", user);
    }

    /** The authInfo header decoded as RequestBuilder encodes it (Encoder.encrypt(key, json)); null if it isn't. */
    static String decodeAuthInfo(String header) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_16_BYTE_KEY".getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(header)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static MockResponse answer(int code, String msg, Object result) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("result", result);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(answer.toJSONString());
    }
}
