/*
 * Shows the RTMP player's video in a SurfaceView that acts as its own surface holder.
 * MeasureHelper sizes the view from the video size, sample aspect ratio, rotation and aspect mode,
 * and maps touch points onto the video. The view listens to its own SurfaceHolder and relays
 * surface creation, change and destruction to the registered IRenderCallbacks, keeping the last
 * format and size so that a callback added later is caught up. Binding hands the holder to the
 * player with setDisplay.
 */
package com.privilin.hmcp.rtmp.widgets;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.privilin.hmcp.widgets.MeasureHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * The RTMP player's SurfaceView; it is its own surface holder.
 */
public class SurfaceRenderView extends SurfaceView implements IRenderView, IRenderView.ISurfaceHolder, SurfaceHolder.Callback {
    private final MeasureHelper mMeasureHelper;
    /**
     * Copy-on-write, so a callback may add or remove callbacks while the surface events loop over
     * the list.
     */
    private final List<IRenderCallback> mRenderCallbacks = new CopyOnWriteArrayList<>();
    /**
     * True from surfaceCreated to surfaceDestroyed; mFormat, mWidth and mHeight hold the last
     * surfaceChanged values, or zero before it and after destruction.
     */
    private boolean mSurfaceCreated;
    private int mFormat;
    private int mWidth;
    private int mHeight;

    public SurfaceRenderView(Context context) {
        super(context);
        mMeasureHelper = new MeasureHelper(this);
        getHolder().addCallback(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return true;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        mMeasureHelper.setVideoSize(videoWidth, videoHeight);
        requestLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        mMeasureHelper.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        mMeasureHelper.setVideoRotation(degree);
        setRotation(degree);
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        mMeasureHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mMeasureHelper.getMeasuredWidth(), mMeasureHelper.getMeasuredHeight());
    }

    /**
     * A callback added while the surface exists hears about it at once.
     */
    @Override
    public void addRenderCallback(IRenderCallback callback) {
        // Added before catching up, so the callback also hears every later surface event.
        mRenderCallbacks.add(callback);
        if (mSurfaceCreated) {
            // Creation is reported with the stored size and a change only once a size is known:
            // after surfaceCreated but before surfaceChanged the size is 0 x 0, so the new
            // callback gets just onSurfaceCreated.
            callback.onSurfaceCreated(this, mWidth, mHeight);
            if (mWidth > 0 && mHeight > 0) {
                callback.onSurfaceChanged(this, mFormat, mWidth, mHeight);
            }
        }
    }

    @Override
    public void removeRenderCallback(IRenderCallback callback) {
        mRenderCallbacks.remove(callback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        // The size is unknown until surfaceChanged, so callbacks get 0 x 0 here.
        mFormat = 0;
        mWidth = 0;
        mHeight = 0;
        for (IRenderCallback callback : mRenderCallbacks) {
            callback.onSurfaceCreated(this, 0, 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mFormat = format;
        mWidth = width;
        mHeight = height;
        for (IRenderCallback callback : mRenderCallbacks) {
            callback.onSurfaceChanged(this, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag stops addRenderCallback from reporting a surface that is gone.
        mSurfaceCreated = false;
        mFormat = 0;
        mWidth = 0;
        mHeight = 0;
        for (IRenderCallback callback : mRenderCallbacks) {
            callback.onSurfaceDestroyed(this);
        }
    }

    /**
     * A SurfaceView has no texture to show again, so surfaceTexture is not used.
     */
    @Override
    public void bindToMediaPlayer(IMediaPlayer mp, SurfaceTexture surfaceTexture) {
        mp.setDisplay(getHolder());
    }

    @Override
    public IRenderView getRenderView() {
        return this;
    }

    @Override
    public float getPortaitX(float x, float y) {
        // Portrait and landscape give the same mapping here; all four use MeasureHelper's video
        // coordinates.
        return mMeasureHelper.getVideoX(x, y);
    }

    @Override
    public float getPortaitY(float x, float y) {
        return mMeasureHelper.getVideoY(x, y);
    }

    @Override
    public float getLandscapeX(float x, float y) {
        return mMeasureHelper.getVideoX(x, y);
    }

    @Override
    public float getLandscapeY(float x, float y) {
        return mMeasureHelper.getVideoY(x, y);
    }
}
