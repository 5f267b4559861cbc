package com.privilin.hmcp.rtmp.widgets;

import android.graphics.SurfaceTexture;
import android.view.View;

import tv.privilin.ijk.media.player.IMediaPlayer;

/**
 * A view the RTMP player draws into (SurfaceRenderView, TextureRenderView): it lays itself out
 * for the video, tells its callbacks about its surface and hands the surface to the player.
 */
public interface IRenderView {

    View getView();

    /**
     * @return true if playback should wait until the surface has the video's size
     */
    boolean shouldWaitForResize();

    /**
     * @param videoWidth  the width to show the video at
     * @param videoHeight the height to show the video at
     */
    void setVideoSize(int videoWidth, int videoHeight);

    /**
     * The pixel shape as num/den: for example 720 wide with 4:3 shows 960 wide (720 × 4 / 3).
     */
    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    /**
     * @param degree clockwise turn of the video (90 in portrait)
     */
    void setVideoRotation(int degree);

    /**
     * @param aspectRatio 0 fit into the parent, 1 fill the parent, 2 the video's size, 3 match the
     *                    parent, 4 16:9 fit, 5 4:3 fit
     */
    void setAspectRatio(int aspectRatio);

    /**
     * In the implementations here, a callback added while the surface exists is told about it at
     * once.
     */
    void addRenderCallback(IRenderCallback callback);

    void removeRenderCallback(IRenderCallback callback);

    /**
     * The four mappings take a point in the parent's (the video view's) coordinates and give its
     * place on the video, 0..1 from the video's left or top edge.
     */
    float getPortaitX(float x, float y);

    float getPortaitY(float x, float y);

    float getLandscapeX(float x, float y);

    float getLandscapeY(float x, float y);

    /**
     * The surface of a render view.
     */
    interface ISurfaceHolder {
        /**
         * Makes the player draw into this surface.
         *
         * @param surfaceTexture a texture kept from an earlier view to show again, or null
         */
        void bindToMediaPlayer(IMediaPlayer mp, SurfaceTexture surfaceTexture);

        IRenderView getRenderView();
    }

    interface IRenderCallback {
        /**
         * width and height may be 0 when the size is not yet known, as SurfaceRenderView passes on
         * creation.
         */
        void onSurfaceCreated(ISurfaceHolder holder, int width, int height);

        /**
         * TextureRenderView always passes 0 as format.
         */
        void onSurfaceChanged(ISurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(ISurfaceHolder holder);
    }
}
