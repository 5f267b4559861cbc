package app.cloud.callback;

/**
 * 包下载接口: what DownloadModel reports while it checks the download address and the free space.
 * Each event does nothing unless the listener overrides it.
 */
public interface DownloadCallback {

    /**
     * The empty defaults let a listener override only the events it handles.
     */
    default void start() {
    }

    default void onError(String msg) {
    }

    default void onNoDiskSpace() {
    }
}
