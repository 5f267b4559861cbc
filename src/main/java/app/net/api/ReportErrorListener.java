package app.net.api;

import e.b.b.q;
import e.b.b.u;
import e.c.a.a.j;

public class ReportErrorListener implements q.a {

    /**
     * outer is accepted but never stored, and errors are only logged.
     */
    public ReportErrorListener(RequestBuilder outer) {
    }

    @Override
    public void a(u error) {
        j.a("--reportEvent onErrorResponse --->> " + error.toString());
    }
}
