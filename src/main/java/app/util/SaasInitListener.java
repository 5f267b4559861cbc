/*
 * Adapts the SDK's OnInitCallBackListener to SaasInitCallback. Success and fail are forwarded
 * unchanged, and SaasInitCallback reports them to the presenter's InitListener, success with an
 * empty extra.
 */
package app.util;

import com.privilin.hmcp.listeners.OnInitCallBackListener;

import app.cloud.model.SaasInitCallback;

/**
 * The SaaS SDK's init callback, passed on to SaasInitCallback.
 */
public class SaasInitListener implements OnInitCallBackListener {

    public final SaasInitCallback callback;

    public SaasInitListener(SaasInitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void success() {
        callback.onInitSuccess();
    }

    @Override
    public void fail(String errorMsg) {
        callback.onInitFailed(errorMsg);
    }
}
