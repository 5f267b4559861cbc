// Stand-in for the payment SDK's PayTask (com.alipay.sdk.app), which cannot be had here: a billing stand-in that
// answers every payment as not paid (resultStatus "6001": the payment was not made, nothing is charged).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /**
     * The activity is unused.
     */
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        return result;
    }
}
