/*
 * Callbacks for a download's start, total size, percent progress, error and completion.
 */
package app.download;

public interface DownloadListener {
    void onStart();

    void onDownloaded(long total);

    void onProgress(long current, int percent);

    void onError();

    void onFinish();
}
