/*
 * Success listener for report requests; it logs the event id with the raw response text and does
 * not parse it.
 */
package app.net.api;

import com.android.volley.Response;
import com.blankj.utilcode.util.LogUtils;

public class ReportResponseListener implements Response.Listener<String> {

    public final int eventId;

    public ReportResponseListener(RequestBuilder outer, int eventId) {
        this.eventId = eventId;
    }

    @Override
    public void onResponse(String response) {
        LogUtils.d("--reportEvent Response ---> " + eventId + "--msg:" + response);

    }

}
