/*
 * Failure report that extends the error report with an int extra code, a detail text and the retry
 * count, all set through one constructor.
 */
package com.privilin.hmcp.beans;

/**
 * <p>失败上报：错误码、原因、附加码、详情、重试次数</p>
 */
public class ReportBaseFailed extends ReportBaseError {
    public int extra;
    public String detail;
    public int retryCount;

    public ReportBaseFailed(String code, String msg, int extra, String detail, int retryCount) {
        super(code, msg);
        this.extra = extra;
        this.detail = detail;
        this.retryCount = retryCount;
    }
}
