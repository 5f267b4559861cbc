package com.valtetor.cloud.game.mvp.model.entity;

import java.util.Map;

/**
 * The payment SDK's answer: resultStatus (9000 paid, 6001 cancelled, 4000 failed…), result and memo.
 */
public class PayResult {

    public String resultStatus;
    public String result;
    public String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
