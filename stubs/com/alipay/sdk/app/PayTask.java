// Stand-in for the payment SDK's PayTask (com.alipay.sdk.app), which cannot be had here: a billing stand-in that
// answers every payment as not paid (resultStatus "6001": the payment was not made, nothing is charged). Only a
// test's own call to answer(...) sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next payments answer. */
    public static void answer(String status) {
        resultStatus = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "not paid");
        return result;
    }
}
