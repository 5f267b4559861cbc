/*
 * Downloads a promotion APK on one background thread, resuming from bytes already written and
 * optionally capping the speed. startDownload creates the thread only when none exists, and
 * stopDownload interrupts and clears it. The thread sends a HEAD request for the total size, then
 * a ranged GET. It passes the body in batches to a PromoteWriteThread through its handler and
 * reports progress to the callback, which must be a PromoteListener. Failures call onError and
 * report event 1103 with a reason.
 */
package app.download2;

import android.os.Message;
import android.util.Log;

import app.downloadui.DownloadManager;
import app.downloadui.SpeedController;
import app.net.api.ErrorReporter;
import app.game.model.userinfo.UserInfoStore;
import app.ui.NotificationHelper;
import app.util.LogUtil;

import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class PromoteDownloadManager {

    /**
     * Speed cap in bytes per second that is copied into each new DownloadThread; 0 means no cap,
     * since the throttle in run is skipped when speedLimit is 0.
     */
    public long startOffset;

    public DownloadThread downloadThread;

    public interface PromoteCallback {
    }

    public static PromoteDownloadManager getInstance() {
        LogUtil.log(Log.DEBUG, "PromoteDownloadManager", "create PromoteManager");
        return SingletonHolder.INSTANCE;
    }

    private PromoteDownloadManager() {
        startOffset = 0;
    }

    public void setOffset(long offset) {
        // The running thread reads speedLimit on every chunk, so the new cap applies from its next
        // read.
        startOffset = SpeedController.getInstance().halveWhenIdle(offset);
        if (downloadThread != null) {
            downloadThread.speedLimit = startOffset;
        }
    }

    /**
     * Uses double-checked locking on this instance: only a call made while no thread exists starts
     * one, and later calls do nothing until stopDownload clears the field. The callback is cast to
     * PromoteListener to reach the service, so any other type throws ClassCastException.
     */
    public void startDownload(PromoteCallback callback) {
        if (downloadThread == null) {
            synchronized (this) {
                if (downloadThread == null) {
                    downloadThread = new DownloadThread();
                    downloadThread.speedLimit = startOffset;
                    downloadThread.callback = callback;
                    downloadThread.start();
                    NotificationHelper.updatePromoteProgress(((PromoteListener)callback).service, 0,
                            DownloadManager.Holder.INSTANCE.getApkPath(), true);
                }
            }
        }
    }

    /**
     * Holds the same monitor as startDownload's locked block. Clearing the field lets the next
     * startDownload create a new thread.
     */
    public synchronized void stopDownload() {
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
    }

    /**
     * The JVM creates INSTANCE when this holder class is first used, so getInstance returns one
     * shared manager without extra locking.
     */
    public static final class SingletonHolder {
        public static final PromoteDownloadManager INSTANCE = new PromoteDownloadManager();
    }

    public static class DownloadThread extends Thread {
        public long speedLimit;
        public OkHttpClient httpClient;
        public PromoteCallback callback;

        @Override
        public void run() {
            LogUtil.log(Log.DEBUG, "PromoteDownloadManager.DownloadThread", "begin download promote apk");
            DownloadManager.Holder.INSTANCE.setState(DownloadManager.DownloadState.DOWNLOADING);
            PromoteWriteThread writeThread = new PromoteWriteThread(DownloadManager.Holder.INSTANCE.getApkPath());
            writeThread.start();
            // The writer's fileOffset is the resume point and is sent in the Range header of the
            // GET.
            long hasDownloadSize = writeThread.fileOffset;
            long fileTotalSize;
            try {
                Request request = new Request.Builder()
                        .url(UserInfoStore.instance.getPromotionContentUrl())
                        .head()
                        .build();
                Response response = getHttpClient().newCall(request)
                        .execute();
                if (response.code() == 200) {
                    // A missing Content-Length header makes parseLong throw NumberFormatException,
                    // which the catch below turns into onError and event 1103.
                    fileTotalSize = Long.parseLong(response.header("Content-Length"));
                } else {
                    LogUtil.log(Log.DEBUG, "PromoteDownloadManager.DownloadThread", "get file total size fail because of request fail:" + response.code());
                    if (callback != null) {
                        ((PromoteListener)callback).onError();
                    }
                    ErrorReporter.reportEvent(1103, "接口返回码错误");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log(Log.DEBUG, "PromoteDownloadManager.DownloadThread", "get file total size fail:" + Log.getStackTraceString(e));
                PromoteCallback callback = PromoteDownloadManager.DownloadThread.this.callback;
                if (callback != null) {
                    ((PromoteListener)callback).onError();
                }
                ErrorReporter.reportEvent(1103, "接口错误");
                return;
            }

            LogUtil.log(Log.DEBUG, "PromoteDownloadManager.DownloadThread", "has download size:" + hasDownloadSize + "file total size:" + fileTotalSize);

            Request request = new Request.Builder()
                    .url(UserInfoStore.instance.getPromotionContentUrl())
                    .addHeader("Range", "bytes=" + hasDownloadSize + "-")
                    .get()
                    .build();

            try (Response response = getHttpClient().newCall(request)
                        .execute()) {
                if (!response.isSuccessful()) {
                    LogUtil.log(Log.DEBUG, "PromoteDownloadManager.DownloadThread", "download fail because of request fail:" + response.code());
                    if (callback != null) {
                        ((PromoteListener)callback).onError();
                    }
                    ErrorReporter.reportEvent(1103, "接口返回码错误");
                    return;
                }
                if (response.body() == null) {
                    LogUtil.log(Log.DEBUG, "PromoteDownloadManager.DownloadThread", "response has no body");
                    PromoteCallback callback = PromoteDownloadManager.DownloadThread.this.callback;
                    if (callback != null) {
                        ((PromoteListener)callback).onError();
                    }
                    ErrorReporter.reportEvent(1103, "结果体为空");
                    return;
                }
                // Resetting both the counter and the file position makes the full body overwrite
                // the file from its first byte.
                if (response.code() != 206) {
                    // the host ignored the range and sends the whole file: write it from the start
                    hasDownloadSize = 0;
                    writeThread.file.seek(0);
                }
                InputStream is = response.body().byteStream();
                byte[] buffer = new byte[10 * 1024];
                byte[] bufferToWrite = new byte[10 * 1024];
                long now = System.nanoTime();
                long speedStartTime = System.currentTimeMillis();
                long speedStartSize = hasDownloadSize;
                long speedEndTime;
                long totalRead = hasDownloadSize;
                int totalReadInWheel = 0;
                int len;
                while ((len = is.read(buffer, 0, 8 * 1024)) != -1) {
                    // Each read is at most 8192 bytes, and the staged bytes are sent before they
                    // would reach 10240, so a new read always fits. For example, with 8192 staged
                    // and another 8192 read, the staged 8192 go first and the new read starts a
                    // fresh batch. arg1 is the valid byte count, and the clone gives the writer
                    // its own array while staging continues.
                    if (totalReadInWheel + len >= 10 * 1024) {
                        writeThread.handler.sendMessage(Message.obtain(writeThread.handler, 4369,
                                totalReadInWheel, 0, bufferToWrite.clone()));
                        totalReadInWheel = 0;
                    }
                    // stopDownload's interrupt is seen here: the writer is told to stop, and the
                    // thread returns without onError or an event.
                    if (isInterrupted()) {
                        writeThread.stopped = true;
                        return;
                    }
                    if (writeThread.error != null) {
                        // Rethrows a failure the writer recorded, which ends the download.
                        throw writeThread.error;
                    }
                    System.arraycopy(buffer, 0, bufferToWrite, totalReadInWheel, len);
                    totalReadInWheel += len;
                    totalRead += len;
                    if (speedLimit != 0) {
                        // Each chunk is allotted len / speedLimit seconds, in nanoseconds, minus
                        // the time already spent since the previous slot ended. For example, 8192
                        // bytes at a cap of 81920 bytes/s allows 100,000,000 ns; if 40 ms have
                        // passed, the thread sleeps the remaining 60 ms.
                        long wait = len * 1000000000L / speedLimit;
                        long stop = System.nanoTime();
                        wait = wait - (stop - now);
                        if (wait > 0) {
                            // An interrupt during this sleep throws InterruptedException. It goes
                            // to the catch below and calls onError, not the quiet return above.
                            Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                        }
                        // now moves to the end of this chunk's slot, so time spent sleeping is not
                        // counted again for the next chunk.
                        now = stop + ((wait > 0) ? wait : 0);
                    }
                    speedEndTime = System.currentTimeMillis();
                    // Reports at most about once per second. Speed is bytes per second over the
                    // window: 500000 bytes in 1250 ms gives 400000. Progress for 5000000 of
                    // 20000000 bytes gives 25.
                    if (speedEndTime - speedStartTime >= 1000) {
                        float speed = 1000f * (totalRead - speedStartSize) / (speedEndTime - speedStartTime);
                        int progressPercent = (int) (totalRead * 100f / fileTotalSize);
                        if (callback != null && !isInterrupted()) {
                            ((PromoteListener)callback).onProgress(progressPercent, speed);
                        }
                        speedStartSize = totalRead;
                        speedStartTime = speedEndTime;
                    }
                }
                response.close();
                // Sends the last partial batch that the loop did not flush.
                if (totalReadInWheel != 0) {
                    writeThread.handler.sendMessage(Message.obtain(writeThread.handler, 4369,
                            totalReadInWheel, 0, bufferToWrite.clone()));
                }

                LogUtil.log(Log.DEBUG, "PromoteDownloadManager.DownloadThread", "download finish");
                PromoteCallback callback = PromoteDownloadManager.DownloadThread.this.callback;
                if (callback != null) {
                    ((PromoteListener)callback).onProgress(100, 0.0f);
                }
                DownloadManager.Holder.INSTANCE.setState(DownloadManager.DownloadState.DOWNLOAD_FINISH);
            } catch (Exception e) {
                e.printStackTrace();
                // Network exceptions and the writer's error are reported with their message and
                // handed to onError, which stops the manager.
                ErrorReporter.reportEvent(1103, "下载异常:" + e.getMessage());
                PromoteCallback callback = PromoteDownloadManager.DownloadThread.this.callback;
                if (callback != null) {
                    ((PromoteListener)callback).onError();
                }
            }
        }

        /**
         * Built on first use and kept for this thread, so the HEAD and GET requests share one
         * client. It uses HTTP/1.1 only, with 30 s connect, read and write timeouts.
         */
        public final OkHttpClient getHttpClient() {
            if (httpClient == null) {
                httpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                        .build();
            }
            return httpClient;
        }
    }
}
