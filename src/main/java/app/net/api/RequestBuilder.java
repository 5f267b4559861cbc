package app.net.api;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import c.r.y;

import com.alibaba.fastjson.JSON;
import com.valtetor.cloud.game.mvp.model.entity.BaseResp;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import app.game.model.userinfo.UserInfoStore;

import e.b.b.j;
import e.b.b.o;
import e.b.b.p;
import e.b.b.q;
import e.b.b.u;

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

    public p requestQueue;

    public static RequestBuilder instance;

    /**
     * Lazy singleton without synchronization. init must run before post or reportEvent, or both
     * throw NullPointerException.
     */
    public static RequestBuilder getInstance() {
        if (instance == null) {
            instance = new RequestBuilder();
        }
        return instance;
    }

    /**
     * Builds a queue with a disk cache under "volley" in the app cache dir and starts its
     * dispatcher threads.
     */
    public void init(Context context) {
        e.b.b.w.b_2 network = new e.b.b.w.b_2(new e.b.b.w.f_2());
        File cacheDir = new File(context.getCacheDir(), "volley");
        e.b.b.w.d_2 diskBasedCache = new e.b.b.w.d_2(cacheDir);
        p queue = new p(diskBasedCache, network);
        // stop any running dispatchers, then start the cache and network dispatchers
        e.b.b.d_2 cacheDispatcher = queue.i;
        if (cacheDispatcher != null) {
            cacheDispatcher.e_4 = true;
            cacheDispatcher.interrupt();
        }
        for (j networkDispatcher : queue.h) {
            if (networkDispatcher != null) {
                networkDispatcher.e_4 = true;
                networkDispatcher.interrupt();
            }
        }
        queue.i = new e.b.b.d_2(queue.c, queue.d, queue.e, queue.g);
        queue.i.start();
        // One new dispatcher per existing slot in queue.h, so that array's length sets the thread
        // count.
        for (int i = 0; i < queue.h.length; i++) {
            j networkDispatcher = new j(queue.d, queue.f, queue.e, queue.g);
            queue.h[i] = networkDispatcher;
            networkDispatcher.start();
        }
        // Assigned only after the threads start, so the stored queue is already running.
        requestQueue = queue;
    }

    public <T> void post(String url, final Class<T> clazz, final ResultCallback<T> callback, final String... params) {

        url = url.replaceAll("//", "/").replaceFirst(":/", "://");
        e.c.a.a.j.a("--api post " + url);

        final Map<String, String> body;
        // params are key, value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        if (params != null && params.length > 0) {
            body = new HashMap<>();
            for (int i = 0; i < params.length; i += 2) {
                // Pairs with a null value are dropped.
                if (params[i + 1] != null) {
                    body.put(params[i], params[i + 1]);
                }
            }
            e.c.a.a.j.a("\t--api--> body: " + body.toString());
        } else {
            // No params gives a null map, not an empty one.
            body = null;
        }

        final String finalUrl = url;
        // method 1 = POST
        o stringRequest = new HeaderStringRequest(1, url, body,
                new q.b_2<String>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(String response) {
                        e.c.a.a.j.a("--api resp " + finalUrl + " <-- " + response);
                        try {
                            BaseResp<T> baseResp = (BaseResp<T>) JSON.parseObject(response, new ResponseTypeReference(this, clazz));
                            // Only code 10000 counts as success. Every other parsed code goes to
                            // onFailure.
                            if (baseResp.getCode() == 10000) {
                                callback.onSuccess(baseResp);
                            } else {
                                callback.onFailure((BaseResp) baseResp);
                            }
                        } catch (Exception ex) {
                            // Parse failures, and exceptions thrown inside onSuccess or onFailure,
                            // arrive here as code 999 with the exception text.
                            BaseResp<Object> baseResp = new BaseResp<>();
                            baseResp.setCode(999);
                            baseResp.setMsg(ex.toString());
                            baseResp.setResult("");
                            callback.onFailure(baseResp);
                            e.c.a.a.j.b("----api resp JSON parse failure!");
                            ex.printStackTrace();
                        }
                    }
                },
                new q.a() {
                    @Override
                    public void a(u error) {
                        BaseResp<Object> baseResp = new BaseResp<>();
                        // Transport errors also use code 999, but carry the error object as result
                        // instead of an empty string.
                        baseResp.setCode(999);
                        baseResp.setMsg(error.toString());
                        baseResp.setResult(error);
                        callback.onFailure(baseResp);
                    }
                }) {
            // 重要代码，添加认证请求头
            @Override
            public Map<String, String> d() {
                Map<String, String> headers = new HashMap<>(Collections.<String, String>emptyMap());
                JSONObject jsObj = new JSONObject();
                // Stays empty if building or encoding fails, so the header is still sent, with an
                // empty value.
                String authInfo = "";
                try {
                    String uid = UserInfoStore.instance.getAccountOrDeviceId();
                    String token = UserInfoStore.instance.getToken();
                    jsObj.put("account", uid);
                    jsObj.put("token", token);
                    jsObj.put("customerId", "14");
                    jsObj.put("appChannelId", "gmc");
                    UserInfo userInfo = UserInfoStore.instance.userInfo;
                    // gameId and channelId fall back to 0 when no user info is stored.
                    jsObj.put("gameId", userInfo == null ? 0 : userInfo.getGameId());
                    UserInfo channelUserInfo = UserInfoStore.instance.userInfo;
                    jsObj.put("channelId", channelUserInfo == null ? 0 : channelUserInfo.getChannelId());
                    jsObj.put("deviceId", y.c());
                    jsObj.put("versionName", e.c.a.a.a.d());
                    jsObj.put("versionCode", e.c.a.a.a.c());
                    jsObj.put("apiVersion", "1.0");
                    // NO_WRAP keeps the Base64 text on one line, with no newlines inside the
                    // header value.
                    authInfo = Base64.encodeToString(e.e.a.a.r.d_2.a("YOUR_16_BYTE_KEY", jsObj.toString()), Base64.NO_WRAP);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    e.c.a.a.j.b(Log.getStackTraceString(ex));
                }
                headers.put("authInfo", authInfo);
                return headers;
            }
        };
        stringRequest.m = new e.b.b.f_2(5000, 1, 1f);

        p queue = this.requestQueue;
        // Checked only after the request is built, so calling post before init fails here.
        if (queue == null) {
            throw new NullPointerException("request queue can`t be null");
        }
        queue.a(stringRequest);
    }
}
