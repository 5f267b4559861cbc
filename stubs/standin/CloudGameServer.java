// Stand-in for the cloud-game service (a game's server; a plain stand-in, not a rebuild): one local
// HTTP/WebSocket server on 127.0.0.1 (okhttp's MockWebServer with a dispatcher by path prefix).
//   /s/rest/api   the SDK's SaaS REST endpoint: POST {"method": ..., ...} answered with
//                 {"code": 0, "msg", "data"} or a refusal {"code": n, "msg"}. Served actions: init
//                 (accepts only ACCESS_KEY_ID), getCloudService (opens a session, names its cloud id
//                 and access URL), switchResolution, stopCloudService; other actions are refused.
//   /ws/access    the session's access socket: pushes the stream of the session as an operation 5
//                 message {type:2, ack:0, payload:"{operation:5, data:{inputUrl, screenUrl, videoUrl,
//                 audioUrl, webRtcInfo, resolutionInfo, streamType}}"} once the socket is open, and
//                 echoes the app's messages (type != 2, ack != 0) as their acknowledgement.
//   /ws/input, /ws/screen, /ws/signal   the instance input socket, the instance ws server (also the
//                 transfer socket) and the WebRTC signal socket: opened and kept, texts logged. The
//                 signal socket carries the session's video: numbered frames as binary messages,
//                 while the session's /ws/screen socket is open.
//                 /ws/screen answers the SDK's cloud files (CloudFileManager): {"type":"download","name"}
//                 with {"type":"download","name","data":<base64 of a small PNG>}, {"type":"upload","name",
//                 "data"} with {"type":"upload","name"}; a request without a name gets {"type","error"}.
//   /stream/video, /stream/audio, /stream/speedtest   the RTMP player stand-in's stream URLs (the
//                 video: numbered frames for STREAM_SECONDS; the audio: empty) and the speed-test file.
// A video frame is its number (int), its length (int) and FRAME_PAYLOAD bytes; FRAME_RATE frames go
// out each second, on either kind of session.
// Every socket answers the SDK's heartbeat "ping:<ms>" with "pong:<ms>:<instance ms>", the instance's
// own clock being the ms since the stand-in started.
// Test hooks: delayHeartbeat(ms) answers the heartbeats that much later (a slow link);
// skipFrameNumbers(n) leaves out every n-th frame number (lost frames), 0 none.
// For tests, standing for the game: sendToGameClient(socket, cid, text) sends a text to the app on the
// session's open socket (on /ws/access a game message {type:1, ack:0, payload:"<game's JSON>"}, which
// the SDK hands to the app's onMessage; on /ws/screen {type: screen_cap, open_camera, weixin_share, …},
// which reach its onCloudDeviceStatus), and received(socket, cid) lists the texts the app sent there (binary ones as "binary:<size>").
// Start: CloudGameServer.start() (idempotent) returns the base URL "http://127.0.0.1:<port>" and sets
// the system property "cloudgame.server" to it, which HmcpManager reads as its service URL.
// More prefixes (the app's backend, file downloads) belong in Router.dispatch.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

public final class CloudGameServer {
    /** Frames per second of the video streams, and the bytes each frame carries after its number and length. */
    public static final int FRAME_RATE = 25;
    public static final int FRAME_PAYLOAD = 312;
    private static final int STREAM_SECONDS = 300;
    /** The access key id the service accepts (the backend hands it out as the user's "bid"). */
    public static final String ACCESS_KEY_ID = "standin-bid";
    /** System property with the base URL, read by HmcpManager. */
    public static final String PROPERTY = "cloudgame.server";

    private static final Logger LOG = Logger.getLogger("CloudGameServer");
    private static final int CODE_REFUSED = 10001;
    private static final int CODE_UNSERVED = 10002;

    private static MockWebServer sServer;
    private static String sBaseUrl;
    private static final AtomicInteger sNextCid = new AtomicInteger(1);
    private static final Map<String, Session> sSessions = new ConcurrentHashMap<>();
    /** Every socket opened so far (closed ones keep what they received). */
    private static final List<SocketListener> sSockets = new CopyOnWriteArrayList<>();
    /** The bytes of every cloud file the instance gives: a PNG signature and a little more. */
    private static final byte[] CLOUD_FILE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13};

    private static final long sStartMillis = System.currentTimeMillis();
    private static final ScheduledExecutorService sTimer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CloudGameServer-timer");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile long sHeartbeatDelay;
    private static volatile int sSkipEvery;

    private CloudGameServer() {
    }

    /** For tests only: heartbeats are answered millis later (0: at once). */
    public static void delayHeartbeat(long millis) {
        sHeartbeatDelay = millis;
    }

    /** For tests only: every n-th frame number of the video streams is left out (0: none). */
    public static void skipFrameNumbers(int n) {
        sSkipEvery = n;
    }

    /** The number of the next video frame sent after the frame numbered last. */
    private static int nextFrameNumber(int last) {
        int number = last + 1;
        int every = sSkipEvery;
        return every > 0 && (number + 1) % every == 0 ? number + 1 : number;
    }

    /** The instance streams to a client that has joined it: the session's ws server socket is open. */
    private static boolean joined(String cid) {
        for (SocketListener socket : sSockets) {
            if (socket.is("/ws/screen", cid) && socket.open != null) {
                return true;
            }
        }
        return false;
    }

    private static byte[] frame(int number) {
        return ByteBuffer.allocate(8 + FRAME_PAYLOAD).putInt(number).putInt(FRAME_PAYLOAD).array();
    }

    /**
     * Starts the server once; returns its base URL "http://127.0.0.1:&lt;port&gt;".
     */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            MockWebServer server = new MockWebServer();
            server.setDispatcher(new Router());
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            sServer = server;
            sBaseUrl = "http://127.0.0.1:" + server.getPort();
            LOG.info("cloud-game service stand-in at " + sBaseUrl);
        }
        System.setProperty(PROPERTY, sBaseUrl);
        return sBaseUrl;
    }

    /**
     * True once a WebSocket whose path starts with pathPrefix (e.g. "/ws/input") has been opened.
     */
    public static boolean socketOpened(String pathPrefix) {
        for (SocketListener socket : sSockets) {
            if (socket.path.startsWith(pathPrefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stands for the game: sends text to the app on the open socket(s) of session cid at socketPath
     * ("/ws/access", "/ws/screen"); returns how many sockets took it.
     */
    public static int sendToGameClient(String socketPath, String cid, String text) {
        int sent = 0;
        for (SocketListener socket : sSockets) {
            WebSocket open = socket.open;
            if (socket.is(socketPath, cid) && open != null && open.send(text)) {
                sent++;
            }
        }
        return sent;
    }

    /**
     * The texts the app sent on the socket(s) of session cid at socketPath, heartbeats left out, oldest first.
     */
    public static List<String> received(String socketPath, String cid) {
        List<String> texts = new ArrayList<>();
        for (SocketListener socket : sSockets) {
            if (socket.is(socketPath, cid)) {
                texts.addAll(socket.received);
            }
        }
        return texts;
    }

    /** One play session: its stream type, resolution and access socket. */
    private static class Session {
        final String cid;
        String streamType;
        String resolutionId;
        volatile WebSocket access;
        volatile boolean streamPending;

        Session(String cid) {
            this.cid = cid;
        }
    }

    private static class Router extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String path = request.getPath();
            if (path.startsWith("/s/rest/")) {
                return sdkRest(request);
            }
            if (path.startsWith("/ws/")) {
                return socket(path);
            }
            if (path.startsWith("/stream/")) {
                return stream(path);
            }
            if (AppBackend.serves(path)) {
                return AppBackend.dispatch(request);
            }
            if (FileServer.serves(path)) {
                return FileServer.dispatch(request);
            }
            return new MockResponse().setResponseCode(404);
        }
    }

    // ---- SDK REST ----

    private static MockResponse sdkRest(RecordedRequest request) {
        JSONObject body;
        try {
            body = JSON.parseObject(request.getBody().readUtf8());
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null) {
            return answer(error(400, "body is not JSON"));
        }
        String action = body.getString("method");
        LOG.info("SaaS " + action);
        if (!ACCESS_KEY_ID.equals(body.getString("accessKeyId"))) {
            return answer(error(CODE_REFUSED, "accessKeyId " + body.getString("accessKeyId") + " is refused"));
        }
        switch (String.valueOf(action)) {
            case "init":
                return answer(ok(config()));
            case "getCloudService":
                return answer(ok(cloudService(body)));
            case "switchResolution": {
                Session session = sSessions.get(String.valueOf(body.getString("cid")));
                if (session == null) {
                    return answer(error(CODE_REFUSED, "no session " + body.getString("cid")));
                }
                session.resolutionId = body.getString("resolutionId");
                pushStream(session);
                return answer(ok(new JSONObject()));
            }
            case "stopCloudService": {
                Session session = sSessions.remove(String.valueOf(body.getString("cid")));
                if (session != null && session.access != null) {
                    session.access.close(1000, "service stopped");
                }
                return answer(ok(new JSONObject()));
            }
            default:
                return answer(error(CODE_UNSERVED, "method " + action + " is not served by the stand-in"));
        }
    }

    private static JSONObject config() {
        JSONObject data = new JSONObject();
        data.put("resolutions", resolutions());
        data.put("videoViewType", 1);
        data.put("surfaceTypeList", new JSONArray());
        return data;
    }

    private static JSONArray resolutions() {
        JSONArray list = new JSONArray();
        list.add(resolution("1", "HD", "4000000", "1280x720", "1"));
        list.add(resolution("2", "SD", "2000000", "960x540", "0"));
        return list;
    }

    private static JSONObject resolution(String id, String name, String bitRate, String size, String defaultChoice) {
        JSONObject r = new JSONObject();
        r.put("id", id);
        r.put("name", name);
        r.put("bitRate", bitRate);
        r.put("peakBitRate", bitRate);
        r.put("resolution", size);
        r.put("frameRate", 30);
        r.put("defaultChoice", defaultChoice);
        return r;
    }

    /**
     * A known cid keeps its session (a new stream of it); otherwise a session is opened.
     */
    private static JSONObject cloudService(JSONObject body) {
        Session session = sSessions.get(String.valueOf(body.getString("cid")));
        if (session == null) {
            String cid = "standin-cid-" + sNextCid.getAndIncrement();
            session = new Session(cid);
            sSessions.put(cid, session);
        }
        String streamType = body.getString("streamType");
        if (streamType != null) {
            session.streamType = streamType;
        }
        if (session.resolutionId == null) {
            session.resolutionId = "1";
        }
        pushStream(session);

        JSONObject meta = new JSONObject();
        meta.put("bw_check_large_file_url", sBaseUrl + "/stream/speedtest");
        JSONObject resolutionMap = new JSONObject();
        resolutionMap.put("WEBRTC", resolutions());
        resolutionMap.put("RTMP", resolutions());
        JSONObject data = new JSONObject();
        data.put("cid", session.cid);
        data.put("accessUrl", ws("/ws/access", session.cid));
        data.put("resolutionId", session.resolutionId);
        data.put("transferOpen", true);
        data.put("metaInfos", meta);
        data.put("tipsInfo", new JSONArray());
        data.put("resolutions", resolutionMap);
        data.put("introImages", new JSONArray());
        return data;
    }

    /**
     * Sends the session's stream on its access socket, or as soon as that socket opens.
     */
    private static void pushStream(Session session) {
        WebSocket access = session.access;
        if (access == null) {
            session.streamPending = true;
            return;
        }
        session.streamPending = false;
        JSONObject webRtc = new JSONObject();
        webRtc.put("signalUrl", ws("/ws/signal", session.cid));
        webRtc.put("coTurnUrl", "turn:127.0.0.1:3478");
        webRtc.put("roomId", session.cid);
        JSONObject data = new JSONObject();
        data.put("streamType", session.streamType == null ? "RTMP" : session.streamType);
        data.put("inputUrl", ws("/ws/input", session.cid));
        data.put("screenUrl", ws("/ws/screen", session.cid));
        data.put("videoUrl", sBaseUrl + "/stream/video?cid=" + session.cid);
        data.put("audioUrl", sBaseUrl + "/stream/audio?cid=" + session.cid);
        data.put("webRtcInfo", webRtc);
        for (Object r : resolutions()) {
            if (((JSONObject) r).getString("id").equals(session.resolutionId)) {
                data.put("resolutionInfo", r);
            }
        }
        data.put("supportLiving", 0);
        JSONObject payload = new JSONObject();
        payload.put("operation", 5);
        payload.put("code", 0);
        payload.put("errorCode", "");
        payload.put("errorMsg", "");
        payload.put("msg", "");
        payload.put("data", data);
        JSONObject message = new JSONObject();
        message.put("type", 2);
        message.put("ack", 0);
        message.put("payload", payload.toJSONString());
        access.send(message.toJSONString());
        LOG.info("stream of " + session.cid + " sent");
    }

    private static String ws(String path, String cid) {
        return sBaseUrl.replaceFirst("^http", "ws") + path + "?cid=" + cid;
    }

    private static JSONObject ok(JSONObject data) {
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("msg", "ok");
        answer.put("data", data);
        return answer;
    }

    private static JSONObject error(int code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private static MockResponse answer(JSONObject json) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(json.toJSONString());
    }

    // ---- WebSockets ----

    private static MockResponse socket(String path) {
        HttpUrl url = HttpUrl.get(sBaseUrl + path);
        String cid = url.queryParameter("cid");
        if (url.encodedPath().equals("/ws/access")) {
            Session session = cid == null ? null : sSessions.get(cid);
            if (session == null) {
                return new MockResponse().setResponseCode(404);
            }
            return new MockResponse().withWebSocketUpgrade(new AccessListener(path, session));
        }
        if (url.encodedPath().equals("/ws/screen")) {
            return new MockResponse().withWebSocketUpgrade(new ScreenListener(path));
        }
        if (url.encodedPath().equals("/ws/signal")) {
            return new MockResponse().withWebSocketUpgrade(new SignalListener(path));
        }
        return new MockResponse().withWebSocketUpgrade(new SocketListener(path));
    }

    private static class SocketListener extends WebSocketListener {
        final String path;
        final HttpUrl url;
        final List<String> received = new CopyOnWriteArrayList<>();
        volatile WebSocket open;

        SocketListener(String path) {
            this.path = path;
            url = HttpUrl.get(sBaseUrl + path);
        }

        boolean is(String socketPath, String cid) {
            return url.encodedPath().equals(socketPath) && cid.equals(url.queryParameter("cid"));
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            open = webSocket;
            sSockets.add(this);
            LOG.info("socket open " + path);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (text.startsWith("ping:")) {
                String sent = text.substring("ping:".length());
                sTimer.schedule(() -> webSocket.send("pong:" + sent + ":" + (System.currentTimeMillis() - sStartMillis)),
                        sHeartbeatDelay, TimeUnit.MILLISECONDS);
                return;
            }
            received.add(text);
            LOG.fine(path + " <- " + text);
        }

        /** Binary messages (the microphone's sound) are kept as "binary:<size>". */
        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            received.add("binary:" + bytes.size());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            open = null;
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            onClosed(webSocket, 1006, String.valueOf(t));
        }
    }

    /** The instance ws server: answers the SDK's cloud-file download and upload. */
    private static class ScreenListener extends SocketListener {
        ScreenListener(String path) {
            super(path);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            JSONObject request;
            try {
                request = JSON.parseObject(text);
            } catch (RuntimeException e) {
                return;
            }
            String type = request == null ? null : request.getString("type");
            if (!"download".equals(type) && !"upload".equals(type)) {
                return;
            }
            JSONObject answer = new JSONObject();
            answer.put("type", type);
            answer.put("name", request.getString("name"));
            if (request.getString("name") == null) {
                answer.put("error", "no file name");
            } else if (type.equals("download")) {
                answer.put("data", Base64.getEncoder().encodeToString(CLOUD_FILE));
            }
            webSocket.send(answer.toJSONString());
        }
    }

    /** The WebRTC signal socket: sends the video frames while it is open. */
    private static class SignalListener extends SocketListener {
        ScheduledFuture<?> video;

        SignalListener(String path) {
            super(path);
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            int[] number = {-1};
            String cid = url.queryParameter("cid");
            video = sTimer.scheduleAtFixedRate(() -> {
                if (joined(cid)) {
                    number[0] = nextFrameNumber(number[0]);
                    webSocket.send(ByteString.of(frame(number[0])));
                }
            }, 0, 1000 / FRAME_RATE, TimeUnit.MILLISECONDS);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            if (video != null) {
                video.cancel(false);
            }
        }
    }

    private static class AccessListener extends SocketListener {
        final Session session;

        AccessListener(String path, Session session) {
            super(path);
            this.session = session;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            session.access = webSocket;
            if (session.streamPending) {
                pushStream(session);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            if (text.startsWith("ping:")) {
                return;
            }
            JSONObject message;
            try {
                message = JSON.parseObject(text);
            } catch (RuntimeException e) {
                LOG.warning("access: not JSON " + text);
                return;
            }
            if (message != null && message.getIntValue("type") != 2 && message.getIntValue("ack") != 0) {
                webSocket.send(text);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            if (session.access == webSocket) {
                session.access = null;
            }
        }
    }

    // ---- streams ----

    private static MockResponse stream(String path) {
        String name = HttpUrl.get(sBaseUrl + path).encodedPath();
        if (name.equals("/stream/speedtest")) {
            Buffer file = new Buffer();
            file.write(new byte[256 * 1024]);
            return new MockResponse().setBody(file);
        }
        if (name.equals("/stream/video")) {
            Buffer video = new Buffer();
            for (int i = 0, number = -1; i < STREAM_SECONDS * FRAME_RATE; i++) {
                number = nextFrameNumber(number);
                video.write(frame(number));
            }
            return new MockResponse().setBody(video).throttleBody(8 + FRAME_PAYLOAD, 1000 / FRAME_RATE, TimeUnit.MILLISECONDS);
        }
        if (name.equals("/stream/audio")) {
            return new MockResponse();
        }
        return new MockResponse().setResponseCode(404);
    }
}
