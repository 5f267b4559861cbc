package com.privilin.hmcp.business;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.GetSwitchStreamTypeResult;
import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.RequestPreCheck;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnContronListener;
import com.privilin.hmcp.listeners.OnGetContronResultListener;
import com.privilin.hmcp.listeners.OnGetSwitchStreamTypeResultListener;
import com.privilin.hmcp.listeners.OnLivingListener;
import com.privilin.hmcp.listeners.OnUpdataGameUIDListener;
import com.privilin.hmcp.utils.ConfigUtil;
import com.privilin.hmcp.utils.FileDownloadUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.widgets.AbsIjkVideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * <p>The SaaS requests of a play (cloud service, resolution switch, control, pin code, living,
 * game user, stream type, stop) and the access WebSocket of the session.</p>
 * Every request is a POST of {"method": ..., ...} to the SaaS REST URL
 * (HmcpManager.getHmcpSaasAuthUrl()); the answer is {"code": 0, "msg": ..., "data": {...}}, any
 * other code is a refusal with its msg. A cloud service answer names the session's cloud id and
 * access URL; the stream itself comes as an operation 5 message on the access socket, which goes to
 * the view's handleMessage.
 */
public class HmcpRequestManager {
    private static final String TAG = "HmcpRequestManager";

    /** onReceiveMetaInfos code of the meta infos that come with a cloud service. */
    private static final int META_INFOS_CODE = -16711936;
    /** Error code of a request that did not reach the service. */
    public static final String ERROR_SERVICE_UNREACHABLE = "100099002";

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * One shared client for all requests: 10 s to connect, 15 s to read.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * Every answer is handed to the main looper, so callbacks may touch the view.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sent with cloud service and control requests. Empty by default.
     */
    public static String clientISP = "";
    public static String clientProvince = "";
    public static String clientCity = "";
    /** Sent with the stop: the minimum play seconds for the game to be archived. */
    public static int mArchiveMinSeconds;

    /**
     * Single instance, replaced when getInstance gets another view or socket manager.
     */
    private static HmcpRequestManager sInstance;

    /** Set once the play was stopped; no access reconnect or token refresh follows. */
    public boolean isStopPlay;

    private final Context mContext;
    private final AbsIjkVideoView mView;
    private final IWebSocket mWebSocket;
    private HmcpPlayerListener mPlayerListener;
    private Bundle mPlayBundle = new Bundle();
    private String mResolutionId;
    private UserInfo mUserInfo;
    private IntentExtraData mExtraData;
    private String mConfigInfo;
    private boolean mIsAhead;
    /**
     * -1 means no play time is sent.
     */
    private int mPlayTime = -1;
    private String mAccessUrl;
    private boolean mTransferOpen;
    /**
     * Cleared by stopCloudService or isAllowConnect2Access(false). requestData and requestContron
     * set it again.
     */
    private boolean mAllowConnect2Access = true;
    /**
     * True from a play request until its first cloud service answer, the only one that delivers
     * the meta infos.
     */
    private boolean mFirstCloudService;
    private boolean mCloudServiceRequesting;
    private boolean mReCloudServiceV2Requesting;
    private final ArrayList<String> mNetText = new ArrayList<>();
    private final Map<String, String> mNetUrls = new HashMap<>();

    /**
     * Answer of one SaaS request, on the main looper.
     */
    public interface SaasCallback {
        void onSuccess(JSONObject data);

        void onFail(String code, String msg);
    }

    /**
     * The request manager of the view: a new one when the view or its socket manager changed.
     */
    public static HmcpRequestManager getInstance(Context context, AbsIjkVideoView view, IWebSocket webSocket) {
        // Compared by identity. A new view or socket drops the old state, including the access URL
        // and request flags.
        if (sInstance == null || sInstance.mView != view || sInstance.mWebSocket != webSocket) {
            sInstance = new HmcpRequestManager(context, view, webSocket);
        }
        return sInstance;
    }

    private HmcpRequestManager(Context context, AbsIjkVideoView view, IWebSocket webSocket) {
        // The application context keeps the singleton from holding an activity.
        mContext = context.getApplicationContext();
        mView = view;
        mWebSocket = webSocket;
    }

    /**
     * POSTs {"method": action, ...params} to the SaaS REST URL. A request that does not reach the
     * service fails with {@link #ERROR_SERVICE_UNREACHABLE}.
     */
    public static void post(final String action, JSONObject params, final SaasCallback callback) {
        JSONObject body = new JSONObject();
        // Params go in first and method after, so a "method" key in params is overwritten.
        body.putAll(params);
        body.put("method", action);
        String url = HmcpManager.getInstance().getHmcpSaasAuthUrl();
        LogUtils.i(TAG, "request " + action + " -> " + url);
        Request request;
        try {
            // OkHttp throws IllegalArgumentException for a malformed URL. It is reported as
            // unreachable instead of reaching the caller.
            request = new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, body.toJSONString())).build();
        } catch (IllegalArgumentException e) {
            fail(callback, ERROR_SERVICE_UNREACHABLE, "bad service url: " + url);
            return;
        }
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(TAG, action + " failed: " + e);
                // valueOf is used because the exception message can be null.
                fail(callback, ERROR_SERVICE_UNREACHABLE, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once. The text is kept for the error messages below.
                String text = response.body() != null ? response.body().string() : "";
                response.close();
                final JSONObject answer;
                try {
                    answer = JSON.parseObject(text);
                } catch (RuntimeException e) {
                    // When the body is not JSON, the HTTP status becomes the error code.
                    fail(callback, String.valueOf(response.code()), "bad answer to " + action + ": " + text);
                    return;
                }
                // JSON null or an answer without code fails, so a missing code is never read as 0
                // (success).
                if (answer == null || !answer.containsKey("code")) {
                    fail(callback, String.valueOf(response.code()), "bad answer to " + action + ": " + text);
                    return;
                }
                // A non-zero code is a refusal. The service's own code and msg go to the caller.
                if (answer.getIntValue("code") != 0) {
                    fail(callback, answer.getString("code"), answer.getString("msg"));
                    return;
                }
                // OkHttp calls back on its own thread, so success is posted to the main looper
                // like every failure.
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = answer.getJSONObject("data");
                        // With no data object, onSuccess gets an empty one and never null.
                        callback.onSuccess(data != null ? data : new JSONObject());
                    }
                });
            }
        });
    }

    /**
     * This also runs on the caller's thread for a bad URL. Failure is still delivered later, on
     * the main looper.
     */
    private static void fail(final SaasCallback callback, final String code, final String msg) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(code, msg);
            }
        });
    }

    public String getCloudId() {
        return HmcpManager.getInstance().getCloudId();
    }

    public String getAccessKeyId() {
        return HmcpManager.getInstance().getAccessKeyId();
    }

    /**
     * The play request: keeps the bundle (see the view's playRequest for its keys) and asks for a
     * cloud service. A stream type change only connects the prepared stream (onResponse 4); a speed
     * below the lowest resolution's bit rate is refused (onResponse 102).
     */
    public void requestData(Bundle bundle) {
        // Kept so that every key of this bundle is sent again with each later cloud service
        // request.
        mPlayBundle = bundle;
        // A new play clears the stopped state left by stopCloudService.
        isStopPlay = false;
        mAllowConnect2Access = true;
        // The stream is already prepared, so no cloud service request is made.
        if (bundle.getBoolean("is_change_stream_type")) {
            mView.onResponse(4, "");
            return;
        }
        int bitRate = bundle.getInt("bitRate");
        // A zero or unset bit rate skips the speed check.
        if (bitRate > 0 && !ConfigUtil.isAllowedPlay(bitRate)) {
            mView.onResponse(102, Constants.MINIMUM_BITRATE);
            return;
        }
        // Only the first answer of this request delivers the meta infos.
        mFirstCloudService = true;
        getCloudService(0, 0);
    }

    /**
     * Asks for the cloud service of this play.
     *
     * @param enterQueue 1 when the user joins the waiting queue
     * @param reGet      1 for a new stream (token) of the running session
     */
    public void getCloudService(final int enterQueue, final int reGet) {
        JSONObject params = new JSONObject();
        // Bundle keys go in first. The fixed keys below overwrite any with the same name.
        for (String key : mPlayBundle.keySet()) {
            params.put(key, mPlayBundle.get(key));
        }
        params.put("accessKeyId", getAccessKeyId());
        params.put("cid", getCloudId());
        params.put("lastCid", CountlyUtil.mLastCloudID);
        params.put("enterQueue", enterQueue);
        params.put("reGet", reGet);
        params.put("resolutionId", mResolutionId);
        params.put("isAhead", mIsAhead);
        // Sent only after setmPlayTime. At -1 the key is left out.
        if (mPlayTime >= 0) {
            params.put("playTime", mPlayTime);
        }
        params.put("configInfo", mConfigInfo);
        // Without user info, both keys are left out.
        if (mUserInfo != null) {
            params.put("userId", mUserInfo.userId);
            params.put("userToken", mUserInfo.userToken);
        }
        params.put("extraData", mExtraData);
        params.put("clientISP", clientISP);
        params.put("clientProvince", clientProvince);
        params.put("clientCity", clientCity);
        // preCheck refuses while this is set. Both outcomes clear it.
        mCloudServiceRequesting = true;
        post("getCloudService", params, new SaasCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                mCloudServiceRequesting = false;
                mReCloudServiceV2Requesting = false;
                // An answer arriving after stop is dropped, so a stopped play never reconnects.
                if (!isStopPlay) {
                    onCloudService(data);
                }
            }

            @Override
            public void onFail(String code, String msg) {
                mCloudServiceRequesting = false;
                mReCloudServiceV2Requesting = false;
                if (isStopPlay) {
                    return;
                }
                // Network failures show the local text instead of the exception message.
                if (ERROR_SERVICE_UNREACHABLE.equals(code)) {
                    msg = mContext.getString(R.string.privilin_hmcp_net_error);
                }
                // The view offers a retry with this code and message.
                mView.showRetryPrompt("prompt_hmcp_error", code, msg);
            }
        });
    }

    private void onCloudService(JSONObject data) {
        // The cloud id from the answer replaces the current one for all later requests.
        String cid = data.getString("cid");
        HmcpManager.getInstance().setCloudId(cid);
        mAccessUrl = data.getString("accessUrl");
        mTransferOpen = data.getBooleanValue("transferOpen");
        LogUtils.i(TAG, "cloud service cid=" + cid + " access=" + mAccessUrl);
        // Cleared here, so later answers (reGet, resolution switch) never repeat the meta infos.
        boolean first = mFirstCloudService;
        mFirstCloudService = false;
        if (first) {
            mView.onReceiveMetaInfos(META_INFOS_CODE, metaInfos(data.getJSONObject("metaInfos")),
                    parseList(data.getJSONArray("tipsInfo"), TipsInfo.class),
                    resolutionMap(data.getJSONObject("resolutions")),
                    parseList(data.getJSONArray("introImages"), IntroImageInfo.class));
        }
        mView.onGetCloudServiceSuccess(mAccessUrl, first, data.getString("resolutionId"));
        // Connect only when the access socket is down. A running socket is kept for a reGet.
        if (!mWebSocket.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
            connect2Access(0, false);
        }
        mView.waitStreamUrl(Uri.parse(mAccessUrl).getHost());
    }

    private static HashMap<String, String> metaInfos(JSONObject json) {
        HashMap<String, String> metaInfos = new HashMap<>();
        // A missing object gives an empty map. Values are taken as text.
        if (json != null) {
            for (String key : json.keySet()) {
                metaInfos.put(key, json.getString(key));
            }
        }
        return metaInfos;
    }

    private static Map<String, List<ResolutionInfo>> resolutionMap(JSONObject json) {
        Map<String, List<ResolutionInfo>> map = new HashMap<>();
        if (json != null) {
            // Keyed by stream type, each with its own list of resolutions.
            for (String streamType : json.keySet()) {
                map.put(streamType, parseList(json.getJSONArray(streamType), ResolutionInfo.class));
            }
        }
        return map;
    }

    private static <T> List<T> parseList(JSONArray array, Class<T> type) {
        // A null array gives an empty list, never null.
        return array == null ? new ArrayList<T>() : JSON.parseArray(array.toJSONString(), type);
    }

    /**
     * A new stream for the running session (after a stream-url timeout or on replay).
     */
    public void getReCloudServiceRequestV2() {
        // Cleared by either outcome of getCloudService.
        mReCloudServiceV2Requesting = true;
        getCloudService(0, 1);
    }

    public boolean isGetCloudServiceRequestV2Requesting() {
        return mReCloudServiceV2Requesting;
    }

    /**
     * Connects the access socket of the session. Its open is reported as onResponse(0) when reGet is
     * 1 (the stream must be fetched again) and onResponse(1) otherwise; each heartbeat as
     * onResponse(2); a drop, unless the play stopped, as onResponse(-1); its messages go to
     * handleMessage.
     */
    public void connect2Access(final int reGet, boolean isReconnect) {
        // Refused after stop, after isAllowConnect2Access(false), or before any access URL has
        // arrived.
        if (!mAllowConnect2Access || isStopPlay || TextUtils.isEmpty(mAccessUrl)) {
            LogUtils.e(TAG, "connect2Access not allowed, url=" + mAccessUrl);
            return;
        }
        LogUtils.i(TAG, "connect2Access reGet=" + reGet + " reconnect=" + isReconnect);
        mWebSocket.connect2Access(mAccessUrl, new WebSocketManager.SimpleInstanceConnectionHandler() {
            @Override
            public void onConnect(boolean isReconnected) {
                // reGet 1 reports 0 so the view fetches the stream again. reGet 0 reports 1.
                mView.onResponse(reGet == 1 ? 0 : 1, "");
            }

            @Override
            public void onTextMessage(String message) {
                mView.handleMessage(message);
            }

            @Override
            public void onHeartBeatSuccess() {
                mView.onResponse(2, "");
            }

            @Override
            public void onDisconnect(int code, String reason, boolean showPrompt) {
                // A drop caused by stop or by disallowing the socket is not reported.
                if (mAllowConnect2Access && !isStopPlay) {
                    mView.onResponse(-1, code + ":" + reason);
                }
            }
        });
    }

    public void dis2Access() {
        mWebSocket.disconnect2Access();
    }

    public void isAllowConnect2Access(boolean allow) {
        mAllowConnect2Access = allow;
        // Disallowing also closes an open socket. Allowing does not reconnect.
        if (!allow) {
            dis2Access();
        }
    }

    /**
     * Whether a request of that type may go out now: it needs a running session and no cloud
     * service request in flight.
     */
    public RequestPreCheck preCheck(int requestType) {
        RequestPreCheck check = new RequestPreCheck();
        // Either an empty cloud id or a stopped play refuses.
        if (TextUtils.isEmpty(getCloudId()) || isStopPlay) {
            check.msg = "no cloud service";
        } else if (mCloudServiceRequesting) {
            check.msg = "cloud service request in progress";
        } else {
            check.requestAllow = true;
        }
        // requestType is only logged. Every type gets the same check.
        LogUtils.i(TAG, "preCheck " + requestType + ": " + check.requestAllow + " " + check.msg);
        return check;
    }

    /**
     * Asks for the stream in the resolution id; it comes as a new operation 5 message, the answer
     * ends the view's cloud service wait (so it plays that stream), a refusal is onResponse(201).
     */
    public void switchResolution(String resolutionId, int currentResolution) {
        // Kept before the answer, so later cloud service requests ask for this resolution even if
        // the switch is refused.
        mResolutionId = resolutionId;
        JSONObject params = session();
        params.put("resolutionId", resolutionId);
        params.put("currentResolution", currentResolution);
        post("switchResolution", params, new SaasCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                CountlyUtil.mResolutionID = mResolutionId;
                // Reuses the cloud service success path with first set to false, so no meta infos
                // are shown.
                mView.onGetCloudServiceSuccess(mAccessUrl, false, mResolutionId);
            }

            @Override
            public void onFail(String code, String msg) {
                // Any refusal or network failure is reported as 201 with its message.
                mView.onResponse(201, msg);
            }
        });
    }

    private JSONObject session() {
        JSONObject params = new JSONObject();
        params.put("accessKeyId", getAccessKeyId());
        params.put("cid", getCloudId());
        return params;
    }

    public void setResolutionID(String resolutionId) {
        mResolutionId = resolutionId;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void setExtraData(IntentExtraData extraData) {
        mExtraData = extraData;
    }

    public void setConfigInfo(String configInfo) {
        mConfigInfo = configInfo;
    }

    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        mPlayerListener = listener;
    }

    public void setIsAhead(boolean isAhead) {
        mIsAhead = isAhead;
    }

    /**
     * Play time (s) sent with the next cloud service request.
     */
    public void setmPlayTime(int playTime) {
        mPlayTime = playTime;
    }

    /**
     * Asks for the control of the session cid (with its pin code); the package name of the game
     * goes to resultListener, the outcome comes as operation 57 on the access socket. A refusal
     * goes to contronListener.
     */
    public void requestContron(String cid, String pinCode, String accessKeyId, boolean isIPV6,
                               final OnContronListener contronListener, final OnGetContronResultListener resultListener) {
        // Control takes over the session cid, so later session requests use it.
        HmcpManager.getInstance().setCloudId(cid);
        // Like requestData, this clears an earlier stop so the access socket may connect.
        isStopPlay = false;
        mAllowConnect2Access = true;
        JSONObject params = new JSONObject();
        params.put("accessKeyId", accessKeyId);
        params.put("cid", cid);
        params.put("pinCode", pinCode);
        params.put("isIPV6", isIPV6);
        params.put("clientISP", clientISP);
        params.put("clientProvince", clientProvince);
        params.put("clientCity", clientCity);
        post("requestControl", params, new SaasCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Called before the socket connects, with only the package name.
                resultListener.getContronResult(data.toJavaObject(com.privilin.hmcp.beans.ContronResult.class));
                mAccessUrl = data.getString("accessUrl");
                if (!mWebSocket.isConnect(WebSocketManager.WebSocketType.TYPE_ACCESS)) {
                    connect2Access(0, false);
                }
            }

            @Override
            public void onFail(String code, String msg) {
                // null tells resultListener that the request failed.
                resultListener.getContronResult(null);
                if (contronListener != null) {
                    contronListener.contronResult(false, msg);
                }
            }
        });
    }

    /**
     * Asks for a pin code of the session; it comes as operation 52 on the access socket.
     */
    public void requestPinCode(String cid, final OnContronListener listener) {
        JSONObject params = session();
        params.put("cid", cid);
        post("requestPinCode", params, new SaasCallback() {
            // Nothing to do on success: the pin code arrives on the access socket.
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onFail(String code, String msg) {
                if (listener != null) {
                    listener.pinCodeResult(false, null, null, msg);
                }
            }
        });
    }

    /**
     * Starts living (streaming the game to viewers); the outcome comes as operation 51.
     */
    public void requestStartLiving(String cid, String extraData, String imageUrl, final OnLivingListener listener) {
        JSONObject params = session();
        params.put("cid", cid);
        params.put("extraData", extraData);
        params.put("imageUrl", imageUrl);
        post("startLiving", params, new SaasCallback() {
            // Nothing to do on success: the outcome arrives on the access socket.
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onFail(String code, String msg) {
                if (listener != null) {
                    listener.start(false, msg);
                }
            }
        });
    }

    /**
     * Stops living; the outcome comes as operation 53.
     */
    public void requestStopLiving(String cid, String extraData, final OnLivingListener listener) {
        JSONObject params = session();
        params.put("cid", cid);
        params.put("extraData", extraData);
        post("stopLiving", params, new SaasCallback() {
            // Nothing to do on success: the outcome arrives on the access socket.
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onFail(String code, String msg) {
                if (listener != null) {
                    listener.stop(false, msg);
                }
            }
        });
    }

    /**
     * Hands the session to another game user (the bundle's userId, userToken, cToken, ...).
     */
    public void updateGameUID(Bundle bundle, final OnUpdataGameUIDListener listener) {
        JSONObject params = session();
        // Bundle keys go in after the session keys and can replace accessKeyId or cid.
        for (String key : bundle.keySet()) {
            params.put(key, bundle.get(key));
        }
        post("updateGameUID", params, new SaasCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                listener.success(data.getBooleanValue("isAutoReconnect"));
            }

            @Override
            public void onFail(String code, String msg) {
                listener.fail(msg);
            }
        });
    }

    /**
     * Asks whether the session can change its stream type; a failed request answers a result
     * without apkType.
     */
    public void getSwitchStreamTypeRequest(final OnGetSwitchStreamTypeResultListener listener) {
        post("getSwitchStreamType", session(), new SaasCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                listener.getSwitchStremTypeResult(data.toJavaObject(GetSwitchStreamTypeResult.class));
            }

            @Override
            public void onFail(String code, String msg) {
                LogUtils.e(TAG, "getSwitchStreamType " + code + " " + msg);
                // An empty result, with apkType null, marks the failure for the listener.
                listener.getSwitchStremTypeResult(new GetSwitchStreamTypeResult());
            }
        });
    }

    /**
     * Whether the service opened the transfer socket for this session.
     */
    public boolean getTransferOpen() {
        return mTransferOpen;
    }

    public void speedTest(String url, int retryTimes, FileDownloadUtil.OnSpeedTestCompletionListener listener) {
        LogUtils.i(TAG, "speedTest " + url + " retryTimes=" + retryTimes);
        // retryTimes is only logged.
        HmcpManager.getInstance().speedTest(url, listener);
    }

    /**
     * Ends the session: no access socket any more, the service releases the instance.
     */
    public void stopCloudService() {
        // Set first, so answers still in flight are dropped and the socket drop is not reported.
        isStopPlay = true;
        isAllowConnect2Access(false);
        HmcpManager.getInstance().stopSpeedTesting();
        String cid = getCloudId();
        // Without a session there is nothing to release.
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        JSONObject params = session();
        params.put("archiveMinSeconds", mArchiveMinSeconds);
        // Cleared before the request so preCheck refuses at once. The cid is already in params.
        HmcpManager.getInstance().setCloudId("");
        post("stopCloudService", params, new SaasCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                LogUtils.i(TAG, "cloud service stopped");
            }

            @Override
            public void onFail(String code, String msg) {
                LogUtils.e(TAG, "stopCloudService " + code + " " + msg);
            }
        });
    }

    /**
     * One line per network step of the session: "key url result timeMs [error]".
     */
    public ArrayList getNetText() {
        // This is the live list, not a copy, so clearNetText empties it for every holder too.
        return mNetText;
    }

    public void clearNetText() {
        mNetText.clear();
        mNetUrls.clear();
    }

    public void setStartNetData(String key, String url, long time) {
        // time is not kept. setResultNetData takes its own start time.
        mNetUrls.put(key, url);
    }

    public void setResultNetData(String key, String result, String error, long startTime) {
        // A key never passed to setStartNetData prints null as its URL. Started at 1000 and ended
        // at 1250, a step reads "key url ok 250ms".
        String line = key + " " + mNetUrls.get(key) + " " + result + " " + (System.currentTimeMillis() - startTime) + "ms";
        if (!TextUtils.isEmpty(error)) {
            line += " " + error;
        }
        mNetText.add(line);
    }
}
