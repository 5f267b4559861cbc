package app.cloud.model;

import app.callback.InitListener;

/**
 * Hands the outcome of the SaaS SDK's init to the presenter's listener.
 */
public class SaasInitCallback {

    public final InitListener listener;

    /**
     * Only the listener is kept from the arguments.
     */
    public SaasInitCallback(ZennoRioModel model, InitListener listener) {
        this.listener = listener;
    }

    public void onInitSuccess() {
        // An empty string as extra, since init success carries no data.
        listener.onSuccess("");
    }

    public void onInitFailed(String errorMsg) {
        listener.onError(errorMsg);
    }
}
