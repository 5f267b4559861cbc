package app.callback;

/**
 * Outcome of an SDK initialisation.
 */
public interface InitListener {

    /**
     * extra is an empty string when the SaaS init succeeds.
     */
    void onSuccess(Object extra);

    void onError(String errorMsg);
}
