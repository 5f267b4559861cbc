/*
 * Volley request that carries ErrorReporter's field list. getBody passes the list through
 * Encoder.encodeReport and sends the result as UTF-8 text, and getHeaders adds two short-named
 * headers.
 */
package app.net.api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.blankj.utilcode.util.LogUtils;

import e.e.a.a.r.Encoder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportRequest extends StringRequest {

    /**
     * Stored by reference and read only when Volley calls getBody, so changes to the list before
     * sending alter the body.
     */
    public final List params;

    public ReportRequest(RequestBuilder outer, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, List params) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    public String getBodyContentType() {
        // This UTF-8 text type matches the bytes that getBody() produces.
        return "text/plain;charset=UTF-8";
    }

    @Override
    public byte[] getBody() {
        LogUtils.d("--reportEvent getBody--");
        // If encoding or the UTF-8 conversion throws, the request still goes out with this empty
        // body.
        byte[] body = new byte[0];
        try {
            String finalMsg = Encoder.encodeReport(params);
            body = finalMsg.getBytes("UTF-8");
        } catch (Exception e) {
            LogUtils.e("--reportEvent encode body failure!");
            e.printStackTrace();
        }
        return body;
    }

    @Override
    public Map<String, String> getHeaders() {
        final Map<String, String> headers = new LinkedHashMap<>();
        // "i" carries the value of Encoder.senderId(), and "t" a fixed client label.
        headers.put("i", Encoder.senderId());
        headers.put("t", "mcg/client");
        return headers;
    }
}
