package com.privilin.hmcp.utils;

import com.privilin.hmcp.listeners.HmFrameCallback;

/**
 * Holds the app's frame callback for the RTC render view, which gets it through
 * {@link #getFrameCallbackImp()}.
 */
public class FrameDataProxy {
    private HmFrameCallback mHmFrameCallback;

    public void setHmFrameCallback(HmFrameCallback callback) {
        mHmFrameCallback = callback;
    }

    public HmFrameCallback getFrameCallbackImp() {
        return mHmFrameCallback;
    }

    /**
     * After a reset, the render view gets null from getFrameCallbackImp.
     */
    public void reset() {
        mHmFrameCallback = null;
    }
}
