package com.privilin.hmcp.rtc.widgets;

import android.view.View;

import com.privilin.hmcp.listeners.HmFrameCallback;

/**
 * A view the WebRTC stream is drawn into (RtcSurfaceViewRenderer, RtcTextureViewRenderer): it lays
 * itself out for the video size and rotation, and maps touch points back onto the video.
 */
public interface IRenderView {

    /**
     * Both implementations here return themselves, and that view is what goes into the layout.
     */
    View getView();

    /**
     * @param videoWidth  the width to show the video at
     * @param videoHeight the height to show the video at
     */
    void setVideoSize(int videoWidth, int videoHeight);

    /**
     * @param degree clockwise turn of the video (90 in portrait)
     */
    void setVideoRotation(int degree);

    /**
     * @param frameProxy the app's frame callback (FrameDataProxy.getFrameCallbackImp()), or null
     */
    void setFrameProxy(HmFrameCallback frameProxy);

    /**
     * The four mappings take a point in the parent's (the video view's) coordinates and give its
     * place on the video, 0..1 from the video's left or top edge.
     */
    float getPortaitX(float x, float y);

    float getPortaitY(float x, float y);

    /**
     * The implementations here give the same result as the portrait mappings; orientation comes
     * from the rotation set on the view.
     */
    float getLandscapeX(float x, float y);

    float getLandscapeY(float x, float y);
}
