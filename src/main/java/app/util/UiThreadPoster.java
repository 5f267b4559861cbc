package app.util;

import android.os.Handler;

import com.blankj.utilcode.util.ThreadUtils;

/**
 * Posts retries on the main thread and counts them; a success sets retryCount back to 0, and so does giving up.
 */
public class UiThreadPoster {

    /**
     * One shared poster, so every caller that retries through it shares the same retryCount.
     */
    private static final UiThreadPoster INSTANCE = new UiThreadPoster();

    public Handler handler = ThreadUtils.getMainHandler();
    public int retryCount;

    public static UiThreadPoster getInstance() {
        return INSTANCE;
    }

    public interface PosterCallback {
        void retry();

        /** The retries ran out. */
        void giveUp();
    }
}
