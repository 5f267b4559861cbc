package com.privilin.hmcp.widgets;

import android.view.View;

/**
 * Layout of a render view (the rtc and rtmp IRenderView views): its size for the video size,
 * sample aspect ratio, rotation and aspect-ratio mode, and the way back from a touch point of the
 * parent to 0..1 coordinates of the video.
 */
public final class MeasureHelper {
    /** Aspect-ratio modes (the rtmp IjkVideoView cycles through 0, 1, 2, 4, 5; the rtc views fit). */
    private static final int AR_ASPECT_FIT_PARENT = 0;
    private static final int AR_ASPECT_FILL_PARENT = 1;
    private static final int AR_ASPECT_WRAP_CONTENT = 2;
    /**
     * This mode stretches the view to the spec sizes and ignores the video's aspect ratio.
     */
    private static final int AR_MATCH_PARENT = 3;
    private static final int AR_16_9_FIT_PARENT = 4;
    private static final int AR_4_3_FIT_PARENT = 5;

    private final View mView;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoSarNum;
    private int mVideoSarDen;
    private int mVideoRotationDegree;
    private int mAspectRatio = AR_ASPECT_FIT_PARENT;
    private int mMeasuredWidth;
    private int mMeasuredHeight;

    public MeasureHelper(View view) {
        mView = view;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        mVideoSarNum = videoSarNum;
        mVideoSarDen = videoSarDen;
    }

    public void setVideoRotation(int videoRotationDegree) {
        mVideoRotationDegree = videoRotationDegree;
    }

    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    /**
     * Works out the size from the parent's measure specs; a view turned by 90 or 270 degrees is
     * laid out in the swapped space, so that it fills the parent once it is turned.
     */
    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // -90 also counts as turned, because -90 % 180 is -90.
        if (mVideoRotationDegree % 180 != 0) {
            int tempSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempSpec;
        }
        // With an UNSPECIFIED spec this is the video's own size; otherwise it is the spec size.
        // These values stay when the video size is not yet known (0).
        int width = View.getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mAspectRatio == AR_MATCH_PARENT) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            height = View.MeasureSpec.getSize(heightMeasureSpec);
        } else if (mVideoWidth > 0 && mVideoHeight > 0) {
            int maxWidth = limit(widthMeasureSpec, mVideoWidth);
            int maxHeight = limit(heightMeasureSpec, mVideoHeight);
            float displayAspectRatio;
            if (mAspectRatio == AR_16_9_FIT_PARENT) {
                displayAspectRatio = 16.0f / 9.0f;
            } else if (mAspectRatio == AR_4_3_FIT_PARENT) {
                displayAspectRatio = 4.0f / 3.0f;
            } else {
                // Example: a 1920x1080 video gives 1.78; with a sample aspect ratio of 4:3 that
                // becomes 2.37.
                displayAspectRatio = (float) mVideoWidth / mVideoHeight;
                // A ratio with a zero or negative part is ignored.
                if (mVideoSarNum > 0 && mVideoSarDen > 0) {
                    displayAspectRatio = displayAspectRatio * mVideoSarNum / mVideoSarDen;
                }
            }
            // Example: a 16:9 video in a 1080x1920 parent: 1.78 > 0.56, so it is wider. Fit then
            // gives 1080x607, and fill gives 3413x1920. The cast truncates the fractions.
            boolean shouldBeWider = displayAspectRatio > (float) maxWidth / maxHeight;
            if (mAspectRatio == AR_ASPECT_FILL_PARENT) {
                // covers the parent, the overflow is cut off
                if (shouldBeWider) {
                    height = maxHeight;
                    width = (int) (height * displayAspectRatio);
                } else {
                    width = maxWidth;
                    height = (int) (width / displayAspectRatio);
                }
            } else if (mAspectRatio == AR_ASPECT_WRAP_CONTENT) {
                // the video's own size, made smaller where the parent is smaller
                if (shouldBeWider) {
                    width = Math.min(mVideoWidth, maxWidth);
                    height = (int) (width / displayAspectRatio);
                } else {
                    height = Math.min(mVideoHeight, maxHeight);
                    width = (int) (height * displayAspectRatio);
                }
            } else {
                // fits into the parent
                if (shouldBeWider) {
                    width = maxWidth;
                    height = (int) (width / displayAspectRatio);
                } else {
                    height = maxHeight;
                    width = (int) (height * displayAspectRatio);
                }
            }
        }
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }

    /**
     * An UNSPECIFIED parent does not bound the size, so the video's own size serves as the bound.
     */
    private static int limit(int measureSpec, int videoSize) {
        return View.MeasureSpec.getMode(measureSpec) == View.MeasureSpec.UNSPECIFIED
                ? videoSize : View.MeasureSpec.getSize(measureSpec);
    }

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }

    /**
     * @return the 0..1 video x of a point given in the parent's coordinates
     */
    public float getVideoX(float x, float y) {
        return toVideo(x, y)[0];
    }

    /**
     * @return the 0..1 video y of a point given in the parent's coordinates
     */
    public float getVideoY(float x, float y) {
        return toVideo(x, y)[1];
    }

    /**
     * Turns the point back by the view's rotation about the view's centre, then scales it to the
     * view's own size. Example: a 1920x1080 view turned by 90 degrees, centred at (540, 960): the
     * parent point (1080, 0), its top right corner, is the video's top left corner (0, 0).
     */
    private float[] toVideo(float x, float y) {
        // x and y are in the parent's coordinates, as are getLeft() and getTop(), so dx and dy are
        // taken from the view's centre.
        float dx = x - (mView.getLeft() + mView.getWidth() / 2.0f);
        float dy = y - (mView.getTop() + mView.getHeight() / 2.0f);
        double angle = Math.toRadians(mVideoRotationDegree);
        // This rotates by minus the view's angle, which undoes the turn.
        double localX = dx * Math.cos(angle) + dy * Math.sin(angle);
        double localY = -dx * Math.sin(angle) + dy * Math.cos(angle);
        // A point outside the view gives values below 0 or above 1. Before layout, a width or
        // height of 0 makes the result Infinity or NaN.
        return new float[]{(float) (localX / mView.getWidth() + 0.5), (float) (localY / mView.getHeight() + 0.5)};
    }
}
