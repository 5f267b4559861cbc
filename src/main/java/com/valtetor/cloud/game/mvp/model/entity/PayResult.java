/*
 * Takes the two entries out of the payment SDK's raw answer map; with a null map, or a missing
 * key, the field stays null.
 */
package com.valtetor.cloud.game.mvp.model.entity;

import java.util.Map;

/**
 * The payment SDK's answer: resultStatus (9000 paid, 6001 cancelled, 4000 failed…) and result.
 */
public class PayResult {

    public String resultStatus;
    public String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
