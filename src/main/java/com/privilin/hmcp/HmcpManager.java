package com.privilin.hmcp;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.business.HmcpRequestManager;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.SpeedGather;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>SDK entry: the SaaS service URL, initialisation with the access key and channel, and what the
 * initialisation hands out (resolutions, render type, devices that close the stream, the cloud id of
 * the running session); also the network speed test, ping and trace route, and the advert image
 * download.</p>
 * The SaaS REST URL is {@link #SERVICE_PROPERTY} + {@link #REST_PATH} while that system property is
 * set, so an app never needs its own URL; {@link #setServiceUrl(Bundle)} sets another one.
 */
public class HmcpManager {
    private static final String TAG = "HmcpManager";

    /**
     * Keys read from the init bundle by init(Bundle, ...).
     */
    public static final String ACCESS_KEY_ID = "accessKeyId";
    public static final String CHANNEL_ID = "channelId";
    /**
     * Of the URL keys, setServiceUrl reads only this one.
     */
    public static final String BUNDLE_HMCP_SAAS_AUTH_URL = "hmcpSaasAuthUrl";
    public static final String BUNDLE_ACCESS_URL = "accessUrl";
    public static final String BUNDLE_COUNTLY_URL = "countlyUrl";

    /** System property with the base URL ("http://host:port") of the cloud-game service. */
    public static final String SERVICE_PROPERTY = "cloudgame.server";
    /** Path of the SaaS REST endpoint under the service's base URL. */
    public static final String REST_PATH = "/s/rest/api";

    /** Render type when the service names none: the SurfaceView render. */
    private static final int DEFAULT_VIDEO_VIEW_TYPE = 1;

    /**
     * Static, so one successful init serves every later init call until init(Bundle, ...) clears
     * it.
     */
    public static boolean INIT_SUCCESS = false;

    private static final HmcpManager sInstance = new HmcpManager();

    /** Device models (Build.MODEL) whose views always close the stream in the background. */
    public List<String> surfaceTypeList = new ArrayList<>();

    /**
     * Empty until it is set. getHmcpSaasAuthUrl fills it once from the system property and keeps
     * that value even if the property later changes.
     */
    private String mSaasAuthUrl = "";
    private String mAccessKeyId;
    private String mChannelId;
    private Context mContext;
    private List<ResolutionInfo> mResolutionDatas = new ArrayList<>();
    private int mVideoViewType = DEFAULT_VIDEO_VIEW_TYPE;
    /**
     * volatile so that a cloud id set on one thread is seen on others; never null, because
     * setCloudId maps null to "".
     */
    private volatile String mCloudId = "";

    private final OkHttpClient mClient = new OkHttpClient();
    private final FileDownloadUtil mSpeedTest = new FileDownloadUtil();
    /**
     * volatile so that the flag cleared in the completion callback is seen by threads that call
     * isSpeedTesting.
     */
    private volatile boolean mSpeedTesting;
    private Call mAdvertCall;
    private Process mPingProcess;
    private Process mTraceProcess;
    /**
     * volatile because stopTraceRoute sets it while the trace thread reads it between hops.
     */
    private volatile boolean mTraceStopped;

    /**
     * Result of a ping or a trace route: the lines of the run.
     */
    public interface OnNetDiagnosisListener {
        void onResult(String result);
    }

    public static HmcpManager getInstance() {
        return sInstance;
    }

    public String getHmcpSaasAuthUrl() {
        String server = System.getProperty(SERVICE_PROPERTY);
        if (TextUtils.isEmpty(mSaasAuthUrl) && !TextUtils.isEmpty(server)) {
            mSaasAuthUrl = server + REST_PATH;
        }
        return mSaasAuthUrl;
    }

    /**
     * Takes the SaaS REST URL of the bundle; false when it holds none. The access URL comes with each
     * session from the service and analytics are kept locally (CountlyUtil), so the bundle's access
     * and countly URLs are not used.
     */
    public boolean setServiceUrl(Bundle bundle) {
        // A null bundle, or a missing or empty key, keeps the current URL and returns false.
        String url = bundle == null ? null : bundle.getString(BUNDLE_HMCP_SAAS_AUTH_URL);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        mSaasAuthUrl = url;
        return true;
    }

    /**
     * Initialises with the bundle's access key id and channel id.
     */
    public void init(Bundle bundle, Context context, OnInitCallBackListener listener) {
        mAccessKeyId = bundle.getString(ACCESS_KEY_ID);
        mChannelId = bundle.getString(CHANNEL_ID);
        // Cleared so that new credentials are always checked with the service, instead of passing
        // on an earlier success.
        INIT_SUCCESS = false;
        init(context, listener);
    }

    /**
     * Asks the service to accept the access key; succeeds at once when that has been done. The
     * listener is called on the main looper.
     */
    public void init(Context context, final OnInitCallBackListener listener) {
        // The application context is kept so no activity is held. It must be set before the early
        // return, because downloadAdvert later needs it for the cache dir.
        mContext = context.getApplicationContext();
        // Already initialised: the listener succeeds at once, no request is sent, and the config
        // is not refreshed.
        if (INIT_SUCCESS) {
            listener.success();
            return;
        }
        JSONObject params = new JSONObject();
        params.put("accessKeyId", mAccessKeyId);
        params.put("channelId", mChannelId);
        HmcpRequestManager.post("init", params, new HmcpRequestManager.SaasCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The config is applied before INIT_SUCCESS is set and before the listener runs,
                // so the listener already sees the new resolutions and render type.
                applyConfig(data);
                INIT_SUCCESS = true;
                LogUtils.i(TAG, "init success");
                listener.success();
            }

            @Override
            public void onFail(String code, String msg) {
                LogUtils.e(TAG, "init fail " + code + " " + msg);
                // INIT_SUCCESS stays false, so the next init call asks the service again.
                listener.fail(msg);
            }
        });
    }

    private void applyConfig(JSONObject data) {
        // A missing array gives an empty list, so getResolutionDatas never returns null from here.
        JSONArray resolutions = data.getJSONArray("resolutions");
        mResolutionDatas = resolutions == null ? new ArrayList<ResolutionInfo>()
                : JSON.parseArray(resolutions.toJSONString(), ResolutionInfo.class);
        // A missing key gives 1, the SurfaceView render. A key that is present but null gives 0
        // through getIntValue.
        mVideoViewType = data.containsKey("videoViewType") ? data.getIntValue("videoViewType") : DEFAULT_VIDEO_VIEW_TYPE;
        JSONArray surfaceTypes = data.getJSONArray("surfaceTypeList");
        // A missing list gives an empty one, so no device model matches.
        surfaceTypeList = surfaceTypes == null ? new ArrayList<String>()
                : JSON.parseArray(surfaceTypes.toJSONString(), String.class);
        // The advert download starts only for a non-empty URL; its outcome does not affect init.
        String advertUrl = data.getString("advertUrl");
        if (!TextUtils.isEmpty(advertUrl)) {
            downloadAdvert(advertUrl);
        }
    }

    public String getCloudId() {
        return mCloudId;
    }

    /**
     * The access key id the SDK was initialised with.
     */
    public String getAccessKeyId() {
        return mAccessKeyId;
    }

    /**
     * The cloud id of the running session ("" when there is none); set by HmcpRequestManager.
     */
    public void setCloudId(String cloudId) {
        mCloudId = cloudId == null ? "" : cloudId;
    }

    public List<ResolutionInfo> getResolutionDatas() {
        return mResolutionDatas;
    }

    public int getVideoViewType() {
        return mVideoViewType;
    }

    /**
     * Downloads the speed-test file (HmcpRequestManager.speedTest); the listener hears the speed in
     * KB/s unless the test is stopped.
     */
    public void speedTest(String url, final FileDownloadUtil.OnSpeedTestCompletionListener listener) {
        // Set before the test starts, so isSpeedTesting is true at once.
        mSpeedTesting = true;
        mSpeedTest.speedTest(url, new FileDownloadUtil.OnSpeedTestCompletionListener() {
            @Override
            public void onCompletion(float speed, SpeedGather speedGather) {
                // Cleared before the caller's listener runs, so the listener sees the test as
                // finished.
                mSpeedTesting = false;
                listener.onCompletion(speed, speedGather);
            }
        });
    }

    public boolean isSpeedTesting() {
        return mSpeedTesting;
    }

    public void stopSpeedTesting() {
        // The flag is cleared before the download is stopped.
        mSpeedTesting = false;
        mSpeedTest.stopSpeedTest();
    }

    /**
     * Preloads the advert image the service names into the cache folder (advert.img).
     */
    private void downloadAdvert(String url) {
        // Each download overwrites the same advert.img.
        final File file = new File(mContext.getCacheDir(), "advert.img");
        // Only the latest call is kept, so stopAdvertDownload cancels only that one.
        mAdvertCall = mClient.newCall(new Request.Builder().url(url).build());
        mAdvertCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only logged; init has already finished by then.
                LogUtils.e(TAG, "advert download failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes both streams even when a read or write fails; the
                // IOException then goes back to OkHttp.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    // Copied in 8 KB chunks, so the image is never held whole in memory.
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                LogUtils.i(TAG, "advert downloaded: " + file);
            }
        });
    }

    public void stopAdvertDownload() {
        if (mAdvertCall != null) {
            mAdvertCall.cancel();
            mAdvertCall = null;
        }
    }

    /**
     * Pings the host (times echo requests of size bytes) with the system ping on a thread.
     */
    public void doNetPing(final String host, final int times, final int size, final OnNetDiagnosisListener listener) {
        // The previous ping process is destroyed before the new one starts.
        stopNetPing();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // e.g. times 4 and size 56 run "ping -c 4 -s 56 host". stderr is merged, so
                    // error lines appear in the result.
                    mPingProcess = new ProcessBuilder("ping", "-c", String.valueOf(times), "-s", String.valueOf(size), host)
                            .redirectErrorStream(true).start();
                    // readAll returns once the process has ended or been destroyed.
                    report("ping", readAll(mPingProcess), listener);
                } catch (IOException e) {
                    // A failure to start or read is reported as text, so the listener still hears
                    // a result.
                    report("ping", "ping " + host + " failed: " + e, listener);
                }
            }
        }, "NetPing").start();
    }

    public void stopNetPing() {
        if (mPingProcess != null) {
            mPingProcess.destroy();
            mPingProcess = null;
        }
    }

    /**
     * Traces the route to the URL's host: one ping per hop with a growing TTL, at most times hops,
     * until the host itself answers.
     */
    public void doTraceRoute(Context context, final String url, final int times, final OnNetDiagnosisListener listener) {
        // stopTraceRoute sets the stop flag, so it must be cleared after that call and before the
        // new trace starts.
        stopTraceRoute();
        mTraceStopped = false;
        // Only the host of the URL is pinged.
        final String host = android.net.Uri.parse(url).getHost();
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder result = new StringBuilder();
                // Each hop is one ping whose TTL runs out at that hop; e.g. times 30 tries TTL 1
                // to 30. The stop flag is checked before every hop.
                for (int ttl = 1; ttl <= times && !mTraceStopped; ttl++) {
                    try {
                        mTraceProcess = new ProcessBuilder("ping", "-c", "1", "-t", String.valueOf(ttl), host)
                                .redirectErrorStream(true).start();
                        String hop = readAll(mTraceProcess);
                        result.append(ttl).append(": ").append(hop);
                        // Exit 0 means the echo came back from the host itself, so the route is
                        // complete.
                        if (mTraceProcess.exitValue() == 0) {
                            break;
                        }
                    } catch (IOException | IllegalThreadStateException e) {
                        result.append(ttl).append(": ").append(e).append('\n');
                        break;
                    }
                }
                // The partial result is reported after a stop or an error too.
                report("traceroute", result.toString(), listener);
            }
        }, "TraceRoute").start();
    }

    public void stopTraceRoute() {
        // Set before the process is destroyed, so the trace thread starts no further hop.
        mTraceStopped = true;
        if (mTraceProcess != null) {
            mTraceProcess.destroy();
            mTraceProcess = null;
        }
    }

    private static String readAll(Process process) throws IOException {
        StringBuilder out = new StringBuilder();
        // The output is read to its end before waitFor, so a full output pipe cannot stall the
        // process.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            // The interrupt status is restored; the output read so far is still returned.
            Thread.currentThread().interrupt();
        }
        return out.toString();
    }

    private static void report(String kind, String result, OnNetDiagnosisListener listener) {
        LogUtils.i(TAG, kind + ":\n" + result);
        // A null listener means the result is only logged.
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
