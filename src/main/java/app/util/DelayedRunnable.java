package app.util;

/**
 * A retry posted through UiThreadPoster: counts it and runs it; after MAX_RETRIES retries in a row it gives up
 * (the count starts again) and lets the callback show that.
 */
public class DelayedRunnable implements Runnable {

    public static final int MAX_RETRIES = 3;

    public final UiThreadPoster poster;
    public final UiThreadPoster.PosterCallback callback;

    public DelayedRunnable(UiThreadPoster poster, UiThreadPoster.PosterCallback callback) {
        this.poster = poster;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Checked before counting. With MAX_RETRIES 3, runs at counts 0, 1 and 2 retry, and the
        // run at count 3 gives up.
        if (poster.retryCount >= MAX_RETRIES) {
            // Reset before giveUp, so the next series of retries starts from 0.
            poster.retryCount = 0;
            callback.giveUp();
            return;
        }
        poster.retryCount++;
        callback.retry();
    }
}
