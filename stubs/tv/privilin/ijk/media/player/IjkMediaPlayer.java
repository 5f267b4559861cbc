// Stand-in for the native ijk player (tv.privilin.ijk.media.player.IjkMediaPlayer, libijkplayer),
// which is not available here. It decodes and draws nothing: prepareAsync() opens the stream URL
// with an HTTP GET (the service stand-in serves the stream URLs it hands out as
// http://127.0.0.1:<port>/...); on a 2xx answer it reports prepared and a 1280x720 video size, and
// after start() the first frame (MEDIA_INFO_VIDEO_RENDERING_START); on failure it reports
// MEDIA_ERROR_UNKNOWN. The listeners are called on the main looper. It then reads the stream's
// numbered frames until the end or a reset, counting them (standin.FrameCounter); the player that
// receives frames is the one whose figures the native bridge (CcallJava) gives.
// The native statics (libraries, profiling, log level, statistics) have nothing to do here.
package tv.privilin.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import standin.FrameCounter;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int SDL_FCC_RV32 = 0x32335652;

    /** The video size the stand-in reports for every stream. */
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    /** The counter of the player that last received a frame. */
    private static volatile FrameCounter sFrames;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Uri mUri;
    private SurfaceHolder mSurfaceHolder;
    private Surface mSurface;
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mFirstFrameReported;
    private long mPosition;
    /** Raised by reset() and release(), so reports of an earlier prepare are dropped. */
    private int mGeneration;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }

    public static void native_startStastics(int fpsPeriod, int bandWidthPeriod, int bandWidthPeak, int decodeTimePeriod) {
    }

    /**
     * Options are ignored in this stub. The native player applies them to its format, codec and
     * player settings.
     */
    public void setOption(int category, String name, String value) {
    }

    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        mSurface = null;
    }

    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
        mSurfaceHolder = null;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        // The headers are dropped here. The native player sends them with its HTTP requests.
        mUri = uri;
    }

    @Override
    public void prepareAsync() {
        final Uri uri = mUri;
        final int generation;
        synchronized (this) {
            generation = mGeneration;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = open(uri);
                if (connection != null) {
                    post(generation, new Runnable() {
                        @Override
                        public void run() {
                            mPrepared = true;
                            mVideoWidth = VIDEO_WIDTH;
                            mVideoHeight = VIDEO_HEIGHT;
                            if (mOnPreparedListener != null) {
                                mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                            }
                            if (mOnVideoSizeChangedListener != null) {
                                mOnVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
                            }
                        }
                    });
                    readFrames(connection, generation);
                } else {
                    final String msg = "open " + uri + " failed";
                    post(generation, new Runnable() {
                        @Override
                        public void run() {
                            if (mOnErrorListener != null) {
                                mOnErrorListener.onErrorMsg(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0, msg);
                                mOnErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                            }
                        }
                    });
                }
            }
        }, "IjkMediaPlayer-prepare").start();
    }

    /**
     * Opens the stream with an HTTP GET.
     *
     * @return the answered connection, null when the stream did not answer 2xx
     */
    private static HttpURLConnection open(Uri uri) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(String.valueOf(uri)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() / 100 == 2) {
                return connection;
            }
            Log.e(TAG, "http " + connection.getResponseCode() + " for " + uri);
            connection.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "open " + uri + " failed", e);
        }
        return null;
    }

    /**
     * Counts the stream's frames until it ends or the player is reset.
     */
    private void readFrames(HttpURLConnection connection, int generation) {
        FrameCounter frames = new FrameCounter();
        try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
            while (frames.read(in)) {
                synchronized (this) {
                    if (generation != mGeneration) {
                        return;
                    }
                }
                sFrames = frames;
            }
        } catch (Exception e) {
            Log.i(TAG, "stream ended: " + e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The frame counter of the player that last received a frame (the native statistics), null before.
     */
    public static FrameCounter frames() {
        return sFrames;
    }

    private void post(final int generation, final Runnable report) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (IjkMediaPlayer.this) {
                    if (generation != mGeneration) {
                        return;
                    }
                }
                report.run();
            }
        });
    }

    @Override
    public void start() {
        mPlaying = true;
        if (mPrepared && !mFirstFrameReported) {
            mFirstFrameReported = true;
            final int generation;
            synchronized (this) {
                generation = mGeneration;
            }
            post(generation, new Runnable() {
                @Override
                public void run() {
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getVideoSarNum() {
        return mPrepared ? 1 : 0;
    }

    @Override
    public int getVideoSarDen() {
        return mPrepared ? 1 : 0;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void seekTo(long msec) {
        // This only stores the value. Nothing seeks and no seek-complete report follows.
        // getCurrentPosition() returns this figure instead of advancing with playback as the
        // native player's does.
        mPosition = msec;
    }

    @Override
    public long getCurrentPosition() {
        return mPosition;
    }

    /** A live stream has no duration. */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void release() {
        reset();
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnBufferingUpdateListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    @Override
    public void reset() {
        synchronized (this) {
            mGeneration++;
        }
        mUri = null;
        mSurfaceHolder = null;
        mSurface = null;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mPrepared = false;
        mPlaying = false;
        mFirstFrameReported = false;
        mPosition = 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void setAudioStreamType(int streamtype) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        // This listener is stored but never called in this stub, even when the stream ends. The
        // native player calls it when playback reaches the end.
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
