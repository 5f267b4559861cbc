package com.privilin.hmcp.rtmp.widgets;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.privilin.hmcp.widgets.MeasureHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * The RTMP player's TextureView; it is its own surface holder, and its frame can be read back with
 * getBitmap(). While the video view keeps the stream open in the background (getCloseStream()
 * false), the texture outlives the view: it is left with the video view, and the next view shows
 * it again when the player is bound to it.
 */
public class TextureRenderView extends TextureView implements IRenderView, IRenderView.ISurfaceHolder, TextureView.SurfaceTextureListener {
    /**
     * Asked at destroy time whether the texture is kept or released.
     */
    private final IjkVideoView mVideoView;
    private final MeasureHelper mMeasureHelper;
    /**
     * Copy-on-write, so a callback can change the list while it is being dispatched.
     */
    private final List<IRenderCallback> mRenderCallbacks = new CopyOnWriteArrayList<>();
    /**
     * The last size reported; 0 before the texture first becomes available.
     */
    private int mWidth;
    private int mHeight;

    public TextureRenderView(Context context, IjkVideoView videoView) {
        super(context);
        mVideoView = videoView;
        mMeasureHelper = new MeasureHelper(this);
        setSurfaceTextureListener(this);
    }

    public ISurfaceHolder getSurfaceHolder() {
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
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
     * A callback added while the texture exists hears about it at once.
     */
    @Override
    public void addRenderCallback(IRenderCallback callback) {
        mRenderCallbacks.add(callback);
        // A non-null texture means it is available; only creation is replayed, with the last size.
        if (getSurfaceTexture() != null) {
            callback.onSurfaceCreated(this, mWidth, mHeight);
        }
    }

    @Override
    public void removeRenderCallback(IRenderCallback callback) {
        mRenderCallbacks.remove(callback);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mWidth = width;
        mHeight = height;
        for (IRenderCallback callback : mRenderCallbacks) {
            callback.onSurfaceCreated(this, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mWidth = width;
        mHeight = height;
        for (IRenderCallback callback : mRenderCallbacks) {
            // TextureView reports no pixel format, so 0 is passed.
            callback.onSurfaceChanged(this, 0, width, height);
        }
    }

    /**
     * @return false (keep the texture) while the stream stays open in the background
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Callbacks are told first, so they stop using the texture before it is handed on or
        // released.
        for (IRenderCallback callback : mRenderCallbacks) {
            callback.onSurfaceDestroyed(this);
        }
        if (!mVideoView.getCloseStream()) {
            mVideoView.setSurfaceTexture(surface);
            // By the TextureView contract, false leaves the SurfaceTexture unreleased; the video
            // view now holds it. With true the view releases it.
            return false;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Before the texture exists the player gets no surface; it is bound again once the texture is
     * available (IRenderCallback.onSurfaceCreated).
     */
    @Override
    public void bindToMediaPlayer(IMediaPlayer mp, SurfaceTexture surfaceTexture) {
        // Only a different texture is attached, such as one kept by the video view.
        if (surfaceTexture != null && surfaceTexture != getSurfaceTexture()) {
            setSurfaceTexture(surfaceTexture);
        }
        SurfaceTexture current = getSurfaceTexture();
        // A new Surface wraps the texture on each bind; null leaves the player without output
        // until the texture is available.
        mp.setSurface(current != null ? new Surface(current) : null);
    }

    @Override
    public IRenderView getRenderView() {
        return this;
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
        return mMeasureHelper.getVideoX(x, y);
    }

    @Override
    public float getLandscapeY(float x, float y) {
        return mMeasureHelper.getVideoY(x, y);
    }
}
