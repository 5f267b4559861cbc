package app.net.api;

import e.b.b.q;
import e.c.a.a.j;

public class ReportResponseListener implements q.b_2<String> {

    public final int eventId;

    /**
     * outer is unused; only eventId is kept, for the log line.
     */
    public ReportResponseListener(RequestBuilder outer, int eventId) {
        this.eventId = eventId;
    }

    @Override
    public void onResponse(String response) {
        j.a("--reportEvent Response ---> " + eventId + "--msg:" + response);

    }

}
