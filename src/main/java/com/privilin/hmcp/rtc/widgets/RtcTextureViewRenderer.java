package com.privilin.hmcp.rtc.widgets;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

import com.privilin.hmcp.listeners.HmFrameCallback;
import com.privilin.hmcp.widgets.MeasureHelper;

import org.hmwebrtc.VideoSink;

/**
 * The WebRTC stream's TextureView (its frame can be read back with getBitmap()): the adapter draws the decoded frames it gets as
 * VideoSink into it; the view lays itself out for the video size and rotation.
 */
public class RtcTextureViewRenderer extends TextureView implements IRenderView, VideoSink {
    private final MeasureHelper mMeasureHelper;
    /** The app's frame callback for the frames drawn here (the adapter stand-in draws none). */
    private HmFrameCallback mFrameProxy;

    public RtcTextureViewRenderer(Context context) {
        super(context);
        // The helper keeps the video size and rotation that onMeasure sizes this view from.
        mMeasureHelper = new MeasureHelper(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        mMeasureHelper.setVideoSize(videoWidth, videoHeight);
        // The layout pass makes onMeasure pick up the new size; without it the old size stays.
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        mMeasureHelper.setVideoRotation(degree);
        // setRotation turns the TextureView's content as drawn, in step with the measured size.
        setRotation(degree);
        requestLayout();
    }

    @Override
    public void setFrameProxy(HmFrameCallback frameProxy) {
        // May be null.
        mFrameProxy = frameProxy;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        // Skipping setMeasuredDimension in onMeasure makes Android throw IllegalStateException.
        setMeasuredDimension(mMeasureHelper.getMeasuredWidth(), mMeasureHelper.getMeasuredHeight());
    }

    @Override
    public float getPortaitX(float x, float y) {
        return mMeasureHelper.getVideoX(x, y);
    }

    @Override
    public float getPortaitY(float x, float y) {
        return mMeasureHelper.getVideoY(x, y);
    }

    @Override
    public float getLandscapeX(float x, float y) {
        // Same mapping as portrait; orientation comes from the helper's rotation.
        return mMeasureHelper.getVideoX(x, y);
    }

    @Override
    public float getLandscapeY(float x, float y) {
        return mMeasureHelper.getVideoY(x, y);
    }
}
