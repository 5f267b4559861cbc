/*
 * Bundles what one download needs: its parameters, an HTTP/1.1-only client that retries on
 * connection failure, a single-thread executor and a main-looper handler. The handler turns
 * message 1001 into onDownloaded with the total size, 1002 into onFinish and 1003 into onError,
 * and drops every message while no listener is set.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class DownloadTask {
    public final TaskParams params;
    public final OkHttpClient client;
    /**
     * Queued runnables execute one after another on a single background thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadListener listener = params.listener;
            // Checked when each message arrives, so a listener cleared mid-download silences later
            // results.
            if (listener == null) {
                return;
            }
            switch (msg.what) {
                case 1001:
                    // Message 1001 carries the total as a boxed Long in obj.
                    long total = (Long) msg.obj;
                    listener.onDownloaded(total);
                    break;
                case 1002:
                    listener.onFinish();
                    break;
                case 1003:
                    listener.onError();
                    break;
            }
        }
    };

    public DownloadTask(TaskParams params) {
        this.params = params;
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .build();
    }

    public static class TaskParams {
        public String filePath;
        public String url;
        public DownloadListener listener;
    }
}
