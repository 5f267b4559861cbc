/*
 * Lazily created singleton that owns the Volley RequestQueue used both by post and by
 * ErrorReporter. init(Context) must run before either of them, or they throw NullPointerException.
 * post normalizes the URL and turns key/value params into a form body. It attaches an encrypted
 * authInfo header built from UserInfoStore each time headers are requested. The response is parsed
 * with fastjson into BaseResp<T>. It reaches the callback as success only for code 10000; other
 * codes, parse errors (999) and network errors (CODE_NETWORK_ERROR) all go to onFailure.
 */
package app.net.api;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.valtetor.cloud.game.mvp.model.entity.BaseResp;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import app.game.model.userinfo.UserInfoStore;
import e.e.a.a.r.Encoder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送post请求
 */
public class RequestBuilder {

    public RequestQueue requestQueue;

    public static RequestBuilder instance;

    /**
     * Creates the instance on first call; the queue is still null until init is called on it.
     */
    public static RequestBuilder getInstance() {
        if (instance == null) {
            instance = new RequestBuilder();
        }
        return instance;
    }

    /**
     * Each call builds and starts a new queue and replaces the reference, without stopping the
     * previous queue.
     */
    public void init(Context context) {
        BasicNetwork network = new BasicNetwork(new HurlStack());
        // The response cache lives in a "volley" folder under the app's cache directory.
        File cacheDir = new File(context.getCacheDir(), "volley");
        DiskBasedCache diskBasedCache = new DiskBasedCache(cacheDir);
        RequestQueue queue = new RequestQueue(diskBasedCache, network);
        // stop any running dispatchers, then start the cache dispatcher and the network dispatchers (4 threads)
        queue.start();
        requestQueue = queue;
    }

    public <T> void post(String url, final Class<T> clazz, final ResultCallback<T> callback, final String... params) {

        url = url.replaceAll("//", "/").replaceFirst(":/", "://");
        LogUtils.d("--api post " + url);

        final Map<String, String> body;
        if (params != null && params.length > 0) {
            body = new HashMap<>();
            // Params are read as key, value pairs, and pairs with a null value are skipped:
            // ("a","1","b",null) gives {a=1}. An odd count makes params[i + 1] run past the end
            // and throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < params.length; i += 2) {
                if (params[i + 1] != null) {
                    body.put(params[i], params[i + 1]);
                }
            }
            LogUtils.d("\t--api--> body: " + body.toString());
        } else {
            // With no params the map is null, so HeaderStringRequest sends no form body.
            body = null;
        }

        final String finalUrl = url;
        // method 1 = POST
        Request<String> stringRequest = new HeaderStringRequest(1, url, body,
                new Response.Listener<String>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d("--api resp " + finalUrl + " <-- " + response);
                        try {
                            // clazz fills T, so fastjson builds BaseResp<clazz>. The listener
                            // passed as the first argument is ignored by ResponseTypeReference.
                            BaseResp<T> baseResp = (BaseResp<T>) JSON.parseObject(response, new ResponseTypeReference(this, clazz));
                            if (baseResp.getCode() == 10000) {
                                callback.onSuccess(baseResp);
                            } else {
                                // The raw cast lets a BaseResp<T> pass where onFailure expects
                                // BaseResp<Object>.
                                callback.onFailure((BaseResp) baseResp);
                            }
                        } catch (Exception ex) {
                            BaseResp<Object> baseResp = new BaseResp<>();
                            baseResp.setCode(999);
                            baseResp.setMsg(ex.toString());
                            baseResp.setResult("");
                            callback.onFailure(baseResp);
                            LogUtils.e("----api resp JSON parse failure!");
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BaseResp<Object> baseResp = new BaseResp<>();
                        baseResp.setCode(BaseResp.CODE_NETWORK_ERROR);
                        baseResp.setMsg(error.toString());
                        // The VolleyError itself is kept as the result so callers can inspect the
                        // status or cause.
                        baseResp.setResult(error);
                        callback.onFailure(baseResp);
                    }
                }) {
            // 重要代码，添加认证请求头
            @Override
            public Map<String, String> getHeaders() {
                // Built anew each time Volley asks for headers, so the token and user details are
                // current at send time.
                Map<String, String> headers = new HashMap<>(Collections.<String, String>emptyMap());
                JSONObject jsObj = new JSONObject();
                String authInfo = "";
                try {
                    String uid = UserInfoStore.instance.getAccountOrDeviceId();
                    String token = UserInfoStore.instance.getToken();
                    jsObj.put("account", uid);
                    jsObj.put("token", token);
                    jsObj.put("customerId", "14");
                    jsObj.put("appChannelId", "gmc");
                    UserInfo userInfo = UserInfoStore.instance.userInfo;
                    // gameId and channelId are 0 when no user info is stored yet.
                    jsObj.put("gameId", userInfo == null ? 0 : userInfo.getGameId());
                    UserInfo channelUserInfo = UserInfoStore.instance.userInfo;
                    jsObj.put("channelId", channelUserInfo == null ? 0 : channelUserInfo.getChannelId());
                    jsObj.put("deviceId", DeviceUtils.getAndroidID());
                    jsObj.put("versionName", AppUtils.getAppVersionName());
                    jsObj.put("versionCode", AppUtils.getAppVersionCode());
                    jsObj.put("apiVersion", "1.0");
                    // The JSON text goes through Encoder.encrypt, and the bytes are Base64-encoded
                    // with NO_WRAP so the header value has no line breaks.
                    authInfo = Base64.encodeToString(Encoder.encrypt("YOUR_16_BYTE_KEY", jsObj.toString()), Base64.NO_WRAP);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    LogUtils.e(Log.getStackTraceString(ex));
                }
                // If building or encrypting throws, the header is still sent, with an empty value.
                headers.put("authInfo", authInfo);
                return headers;
            }
        };
        // The same policy as reports: 5000 ms, then one retry at 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));

        RequestQueue queue = this.requestQueue;
        // The request is already built when this throws, and the callback is never called.
        if (queue == null) {
            throw new NullPointerException("request queue can`t be null");
        }
        queue.add(stringRequest);
    }
}
