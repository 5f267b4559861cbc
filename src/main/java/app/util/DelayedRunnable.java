package app.util;

/**
 * A retry posted through UiThreadPoster: counts it and runs it.
 */
public class DelayedRunnable implements Runnable {

    public final UiThreadPoster poster;
    public final UiThreadPoster.PosterCallback callback;

    public DelayedRunnable(UiThreadPoster poster, UiThreadPoster.PosterCallback callback) {
        this.poster = poster;
        this.callback = callback;
    }

    @Override
    public void run() {
        poster.retryCount++;
        callback.retry();
    }
}
