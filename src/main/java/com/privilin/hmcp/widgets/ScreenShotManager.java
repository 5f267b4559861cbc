package com.privilin.hmcp.widgets;

import android.graphics.Bitmap;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Takes the current frame of the stream's render view (on pause) and shows it over the video view
 * until the stream's first frame is back (after a restart).
 */
public class ScreenShotManager {
    private final ViewGroup mParent;
    private ScreenShotConfig mConfig;
    private Bitmap mShot;
    private ImageView mShotView;

    public ScreenShotManager(ViewGroup parent) {
        mParent = parent;
    }

    public void setConfig(ScreenShotConfig config) {
        mConfig = config;
    }

    /**
     * Only a texture render view can give its frame back; with another the shot stays empty.
     */
    public void capture() {
        // The old shot is cleared first, so a capture that fails never shows an older frame.
        mShot = null;
        if (mConfig == null) {
            return;
        }
        View view = null;
        // Only the render of the named stream type is used, even if the other render is set.
        if ("WEBRTC".equals(mConfig.streamType) && mConfig.rtcRender != null) {
            view = mConfig.rtcRender.getView();
        } else if ("RTMP".equals(mConfig.streamType) && mConfig.rtmpRender != null) {
            view = mConfig.rtmpRender.getView();
        }
        if (view instanceof TextureView) {
            // TextureView.getBitmap gives null while its surface is not available; the shot then
            // stays null.
            mShot = ((TextureView) view).getBitmap();
        }
    }

    public void show() {
        // With no shot, the overlay is not shown at all.
        if (mShot == null) {
            return;
        }
        // The overlay is made once and added as the last child, so it is drawn above the video.
        if (mShotView == null) {
            mShotView = new ImageView(mParent.getContext());
            mShotView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mParent.addView(mShotView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mShotView.setImageBitmap(mShot);
        mShotView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (mShotView != null) {
            mShotView.setVisibility(View.GONE);
            // The bitmap is let go here, and hide() also clears the shot when no overlay was ever
            // made.
            mShotView.setImageBitmap(null);
        }
        mShot = null;
    }
}
