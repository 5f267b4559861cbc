/*
 * Error listener for report requests; it only logs the Volley error, so a report that fails after
 * its retry is dropped.
 */
package app.net.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.LogUtils;

public class ReportErrorListener implements Response.ErrorListener {

    public ReportErrorListener(RequestBuilder outer) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LogUtils.d("--reportEvent onErrorResponse --->> " + error.toString());
    }
}
