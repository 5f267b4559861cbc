package app.net.api;

import c.r.y;

import e.b.b.l;
import e.b.b.n;
import e.b.b.q;
import e.b.b.w.h;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class HeaderStringRequest extends h {

    public Map<String, String> headers;

    /**
     * RequestBuilder passes its form fields here, so this map holds those, and is null when no
     * params were given.
     */
    public HeaderStringRequest(int method, String url, Map<String, String> headers, q.b_2<String> listener, q.a errorListener) {
        super(method, url, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> e() {
        return headers;
    }

    @Override
    public q<String> a(l response) {
        // An unsupported charset name becomes an error result wrapping the exception instead of a
        // thrown exception.
        try {
            String parsed = new String(response.a, y.a(response.b, "UTF-8"));
            return new q<>(parsed, y.a(response));
        } catch (UnsupportedEncodingException e) {
            return new q<>(new n(e));
        }
    }
}
