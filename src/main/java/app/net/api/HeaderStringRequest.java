/*
 * Volley string request that hands its stored map to Volley as form parameters for the body. It
 * decodes the response with the charset from the Content-Type header, or UTF-8 when the header
 * names none.
 */
package app.net.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class HeaderStringRequest extends StringRequest {

    /**
     * Returned by getParams, so Volley form-encodes it into the body; a null or empty map sends no
     * body.
     */
    public Map<String, String> headers;

    public HeaderStringRequest(int method, String url, Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getParams() {
        return headers;
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Volley's StringRequest falls back to ISO-8859-1 when no charset is given; this
            // override uses UTF-8 instead.
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name lands here, and the ParseError reaches the error listener.
            return Response.error(new ParseError(e));
        }
    }
}
