package com.privilin.hmcp.beans;

/**
 * <p>串流类型切换请求结果</p>
 */
public class GetSwitchStreamTypeResult {
    /** "PooledWithRestart", "PooledWithoutRestart" or "NotPooled". */
    public String apkType;
    /**
     * Both fields stay null in the empty result a failed request answers. Check apkType first.
     */
    public PlayStreamPayloadData addressInfo;
}
