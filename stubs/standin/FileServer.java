// Stand-in for the download hosts of the game APK, the promoted APK and the update APK (a game's server; a plain
// stand-in, not a rebuild), served by CloudGameServer on 127.0.0.1 under /files/<name>. It serves the bytes a test
// put(...) under a name: HEAD answers their Content-Length, GET sends them, and a GET with "Range: bytes=<from>-"
// (or "bytes=<from>-<to>") sends the rest as 206 with Content-Range. Unknown names are 404. throttle(...) slows the
// bodies down to a given rate, as a slow download host; ignoreRange(...) makes it a host that sends the whole file for
// any Range; cutNextRangedBody() loses the connection half way through the next ranged GET's body; gets(name) counts
// the GETs of a name.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

public final class FileServer {
    private static final String PREFIX = "/files/";
    /**
     * Only one "bytes=<from>-" or "bytes=<from>-<to>" range is matched. A suffix range such as
     * "bytes=-500", or a list of several ranges, gets the whole file with 200 here, where an
     * HTTP/1.1 host that honours ranges answers 206.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Map<String, byte[]> sFiles = new ConcurrentHashMap<>();
    private static final Map<String, Integer> sGets = new ConcurrentHashMap<>();
    private static final AtomicBoolean sCutNextRangedBody = new AtomicBoolean();
    private static volatile long sBytesPerSecond;
    private static volatile boolean sIgnoreRange;

    private FileServer() {
    }

    /** For tests: the file name (the last part of /files/<name>) is served with these bytes. */
    public static void put(String name, byte[] bytes) {
        sFiles.put(name, bytes);
    }

    /** For tests: bodies are sent at this many bytes per second (0: at full speed). */
    public static void throttle(long bytesPerSecond) {
        sBytesPerSecond = bytesPerSecond;
    }

    /** For tests: Range headers are ignored (the whole file is sent with 200), as some hosts do. */
    public static void ignoreRange(boolean ignore) {
        sIgnoreRange = ignore;
    }

    /** For tests: the body of the next GET with a Range header breaks off half way, as a lost connection. */
    public static void cutNextRangedBody() {
        sCutNextRangedBody.set(true);
    }

    /** The number of GETs of that file name served so far. */
    public static int gets(String name) {
        return sGets.getOrDefault(name, 0);
    }

    /** The URL of a file on the running server (CloudGameServer.start() sets its base URL). */
    public static String url(String name) {
        return System.getProperty(CloudGameServer.PROPERTY) + PREFIX + name;
    }

    /** True for the paths this server serves. */
    public static boolean serves(String path) {
        return path.startsWith(PREFIX);
    }

    public static MockResponse dispatch(RecordedRequest request) {
        String path = HttpUrl.get("http://127.0.0.1" + request.getPath()).encodedPath();
        String name = path.substring(PREFIX.length());
        byte[] bytes = sFiles.get(name);
        if (bytes == null) {
            return new MockResponse().setResponseCode(404);
        }
        if ("HEAD".equals(request.getMethod())) {
            // No body is written, so the connection stays usable for the next request.
            return new MockResponse().setHeader("Content-Length", bytes.length);
        }
        sGets.merge(name, 1, Integer::sum);
        String range = request.getHeader("Range");
        Matcher m = range == null || sIgnoreRange ? null : RANGE.matcher(range);
        if (m == null || !m.matches()) {
            return throttled(cut(range, new MockResponse().setBody(new Buffer().write(bytes))));
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(m.group(2)), bytes.length - 1);
        if (from >= bytes.length) {
            return new MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */" + bytes.length);
        }
        return throttled(cut(range, new MockResponse().setResponseCode(206)
                .setHeader("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length)
                .setBody(new Buffer().write(bytes, from, to - from + 1))));
    }

    private static MockResponse cut(String range, MockResponse response) {
        return range != null && sCutNextRangedBody.compareAndSet(true, false)
                ? response.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY) : response;
    }

    private static MockResponse throttled(MockResponse response) {
        long rate = sBytesPerSecond;
        return rate == 0 ? response : response.throttleBody(Math.max(1, rate / 10), 100, TimeUnit.MILLISECONDS);
    }
}
