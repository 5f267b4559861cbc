/*
 * Downloads one file over HTTP into a local path and resumes from the bytes already written.
 * DownloadService is a lazily created singleton that holds the running DownloadThread, a shared
 * OkHttpClient, a speed limit and a listener. startDownload checks the URL and starts a thread
 * only when none is running. The thread first reads Content-Length from a plain GET, then requests
 * again with a Range header starting at the writer's offset. It copies the data into chunks that
 * are posted to the PromoteWriteThread handler, and reports progress, errors and completion to the
 * listener. Stored preference flags record whether an earlier download already finished.
 */
package app.download2;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;

import app.util.AppUtils;

import com.blankj.utilcode.util.SPUtils;
import app.net.api.ErrorReporter;
import app.util.LogUtil;
import app.download.DownloadListener;
import app.downloadui.SpeedController;
import app.game.model.userinfo.UserInfoStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadService {

    private static final String TAG = "MCG-DOWNLOAD";

    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance from
     * other threads.
     */
    public static volatile DownloadService instance;

    /**
     * Null means idle, and startDownload only creates a thread when it is null. stopDownload,
     * notifyError and both finishing paths of run clear it.
     */
    public DownloadThread downloadThread;
    public OkHttpClient httpClient;
    /**
     * Bytes per second, where 0 turns the throttle in DownloadThread.run off.
     */
    public long speedLimit = 0;

    /**
     * When true, startDownload logs and returns without starting. Nothing shown here sets it.
     */
    public boolean paused = false;
    /** Listener of the downloads started here (MCGDownloadService sets its MCGDownloadListener). */
    public DownloadListener listener;

    /**
     * The debug line is logged whenever the unsynchronized check sees null, even if another thread
     * creates the instance first.
     */
    public static DownloadService getInstance() {
        if (instance == null) {
            LogUtil.log(Log.DEBUG, TAG, "Download service not initialize.");
            synchronized (DownloadService.class) {
                if (instance == null) {
                    instance = new DownloadService();
                }
            }
        }
        return instance;
    }
    /**
     * Only sets the flag, which run checks once per read, so a thread blocked in read stops after
     * that read returns. Clearing the field lets the next startDownload create a new thread.
     */
    public synchronized void stopDownload() {
        if (downloadThread != null) {
            downloadThread.cancelled = true;
            downloadThread = null;
        }
    }

    /**
     * The path comes from the URL stored in UserInfoStore, not from the URL passed to
     * startDownload.
     */
    public String getFilePath() {
        String url = UserInfoStore.instance.getDownloadUrl();
        return AppUtils.getDownloadPath(url);
    }

    /**
     * The timeouts are 5 seconds each, and only HTTP/1.1 is offered.
     */
    public static OkHttpClient getHttpClient(DownloadService service) {
        // created lazily and shared by all downloads
        if (service.httpClient == null) {
            service.httpClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                    .build();
        }
        return service.httpClient;
    }
    /**
     * The limit first goes through SpeedController.halveWhenIdle. The thread is copied to a local
     * so that a concurrent stopDownload clearing the field cannot null it between the check and
     * the write. The running thread reads bytesPerSecond per chunk, so the change applies at once.
     */
    public void setSpeedLimit(long limit) {
        speedLimit = SpeedController.getInstance().halveWhenIdle(limit);
        DownloadThread thread = downloadThread;
        if (thread != null) {
            thread.bytesPerSecond = speedLimit;
        }
    }
    public synchronized void startDownload(String url) {
        if (paused) {
            LogUtil.log(Log.ASSERT, TAG, "暂停下载");
            return;
        }
        Matcher m = Patterns.WEB_URL.matcher(url);
        if (!m.matches()) {
            // Event 1050 is reported only for a URL that fails Patterns.WEB_URL.
            ErrorReporter.reportEvent(1050);
            LogUtil.log(Log.ERROR, TAG, "URL无效");
            return;
        }
        // A call made while a thread exists is ignored, even when it passes a different URL.
        if (null == this.downloadThread) {
            this.downloadThread = new DownloadThread(url, null);
            this.downloadThread.bytesPerSecond = speedLimit;
            this.downloadThread.listener = listener;
            this.downloadThread.start();
        }
    }

    public class DownloadThread extends Thread {

        public long bytesPerSecond = 0;
        /**
         * Volatile because stopDownload writes it from another thread.
         */
        public volatile boolean cancelled = false;
        public String url;
        public PromoteWriteThread writer;
        public DownloadListener listener;

        /**
         * destFilePath is ignored, and run takes the path from getFilePath instead.
         */
        public DownloadThread(String url, String destFilePath) {
            this.url = url;
            setName("mcg-down");
        }
        @Override
        public synchronized void start() {
            super.start();
        }

        /**
         * Clears the outer field first so that a later startDownload can begin again.
         */
        public void notifyError() {
            downloadThread = null;
            if (listener != null) {
                listener.onError();
            }
        }
        @Override
        public void run() {
            super.run();
            LogUtil.log(Log.DEBUG, TAG, "--cur thread is ::" + Thread.currentThread());
            final String destinationFilePath = getFilePath();
            LogUtil.log(Log.DEBUG, TAG, "Download destination file path = " + destinationFilePath);
            // a previous download already finished: only report whether the file is complete
            if (SPUtils.getInstance().getBoolean("sp_is_download_progress_finish")) {
                // The field is cleared before returning so that startDownload can start another
                // thread. The size is compared with the expected app size to choose between
                // onStart and onFinish.
                downloadThread = null;
                File file = new File(destinationFilePath);
                long size = UserInfoStore.instance.getAppSize();
                if (file.length() != size) {
                    if (listener != null) {
                        listener.onStart();
                    }
                } else {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
                return;
            }
            // When the final-verify flag is set, it is cleared and the verify retry count is reset
            // to 0.
            if (SPUtils.getInstance().getBoolean("sp_apk_is_final_verify", false)) {
                SPUtils.getInstance().put("sp_apk_is_final_verify", false);
                SPUtils.getInstance().put("sp_downloaded_verify_fail_retry_count", 0);
                SPUtils.getInstance().put("sp_is_download_progress_finish", false);
            }
            writer = new PromoteWriteThread(destinationFilePath);
            writer.start();
            // The writer's fileOffset is the resume point used for both the progress event and the
            // Range header.
            Long downloadFileOffset = writer.fileOffset;
            Long appSize = UserInfoStore.instance.getAppSize();
            OkHttpClient client = getHttpClient(DownloadService.this);
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Long totalFileLength;
            // The labeled block is left by break only after totalFileLength is set, and every
            // other path returns.
            Long_label:
            {
                String s;
                try {
                    Response response = client.newCall(request).execute();
                    if (null == response) {
                        LogUtil.log(Log.ERROR, TAG, "Query file length error, response null !!");
                        ErrorReporter.reportEvent(1051, "请求体为空");
                        notifyError();
                        return;
                    }
                    if (response.code() == 200) {
                        s = response.header("Content-Length");
                        // A missing header becomes 0, and that later aborts at the zero-length
                        // check. A non-numeric value throws NumberFormatException, which the catch
                        // below handles.
                        String fileLengthStr = s == null ? "0" : s;
                        totalFileLength = Long.parseLong(fileLengthStr);
                        response.close();
                        LogUtil.log(Log.DEBUG, TAG, "Download totalFileLength = " + totalFileLength);
                        if (null != listener) {
                            listener.onDownloaded(totalFileLength);
                        }
                        break Long_label;
                    }
                    LogUtil.log(Log.DEBUG, TAG, "download failure code=" + response.code());
                    ErrorReporter.reportEvent(1051, "下载地址请求失败：" + response.code());
                    notifyError();
                    response.close();
                    return;
                } catch (Exception e) {
                    LogUtil.log(Log.ERROR, TAG, "Query File length exception " + Log.getStackTraceString(e));
                    ErrorReporter.reportEvent(1051, "获取文件大小时候抛异常：" + e.getMessage());
                    notifyError();
                    return;
                }
            }
            // A mismatch is only reported, and the download continues.
            if (!totalFileLength.equals(appSize)) {
                ErrorReporter.reportEvent(1051, "下载地址文件大小和服务器文件大小不一致");
            }
            if (totalFileLength == 0) {
                ErrorReporter.reportEvent(1051, "获取的文件大小为0");
                notifyError();
                return;
            }
            // For example, 25,000,000 bytes already written out of 100,000,000 gives 25, which is
            // sent as event 1054 with the stored uuid.
            double r = downloadFileOffset * 1.0 / (totalFileLength * 1.0) * 100;
            ErrorReporter.reportEvent(1054, SPUtils.getInstance().getString("sp_download_uuid"), String.valueOf((int) r));
            LogUtil.log(Log.DEBUG, TAG, "download size " + downloadFileOffset + "; total size " + totalFileLength);
            // resume from the bytes already written
            request = new Request.Builder()
                    .url(url)
                    .addHeader("Range", "bytes=" + downloadFileOffset + "-")
                    .get()
                    .build();
            InputStream is = null;
            Response response = null;
            try {
                response = client.newCall(request).execute();
                if (null == response) {
                    ErrorReporter.reportEvent(1051, "请求结果为空");
                    notifyError();
                    return;
                }
                if (!response.isSuccessful()) {
                    ErrorReporter.reportEvent(1051, "下载地址请求失败：" + response.code());
                    notifyError();
                    return;
                }
                if (null == response.body()) {
                    ErrorReporter.reportEvent(1051, "请求数据为空");
                    notifyError();
                    return;
                }
                // A 200 instead of 206 means the whole body is coming. The offset and the file
                // position are reset so that writing starts at byte 0.
                if (response.code() != 206) {
                    // the host ignored the range and sends the whole file: write it from the start
                    downloadFileOffset = 0L;
                    writer.file.seek(0);
                }
                is = response.body().byteStream();
                if (null == is) {
                    ErrorReporter.reportEvent(1051, "获取输入流失败");
                    notifyError();
                    return;
                }
                // At most 8192 bytes are read at a time into buf. They are collected in the
                // 10240-byte chunk.
                byte[] buf = new byte[10240];
                int k;
                byte chunk[] = new byte[10240];
                int chunkPos = 0;
                long previousNanos = System.nanoTime();
                long previousTime = System.currentTimeMillis();
                long lastOffset = downloadFileOffset;
                while ((k = is.read(buf, 0, 8192)) != -1) {
                    if (cancelled) {
                        return;
                    }
                    if (writer.error != null) {
                        throw writer.error;
                    }
                    // hand the buffered chunk to the writer thread before it overflows
                    if (chunkPos + k >= chunk.length) {
                        Handler handler = writer.handler;
                        Message msg = Message.obtain();
                        msg.what = 4369;
                        msg.obj = chunk.clone();
                        msg.arg1 = chunkPos;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                        chunkPos = 0;
                    }
                    if (this.isInterrupted()) {
                        if (null != writer) {
                            writer.stopped = true;
                        }
                        return;
                    }
                    System.arraycopy(buf, 0, chunk, chunkPos, k);
                    chunkPos += k;

                    downloadFileOffset += k;
                    // throttle to the configured bytes per second
                    if (bytesPerSecond != 0) {
                        // For example, k = 8192 at 81920 bytes per second needs 100,000,000 ns. If
                        // 30 ms have passed since previousNanos, the thread sleeps 70 ms.
                        // previousNanos then moves to the moment the sleep ends.
                        long needNanos = ((long) k) * 1000000000L / bytesPerSecond;
                        long currentNanos = System.nanoTime();
                        long neededNanos = needNanos - (currentNanos - previousNanos);
                        if (neededNanos > 0) {
                            Thread.sleep(neededNanos / 1000000L, (int) (neededNanos % 1000000L));
                        }
                        previousNanos = currentNanos + (neededNanos <= 0 ? 0 : neededNanos);
                    }
                    double downloadFinish = downloadFileOffset * 1.0;
                    double total = totalFileLength * 1.0;
                    double progress = downloadFinish / total * 100;
                    if (System.currentTimeMillis() - previousTime >= 1000) {
                        // Integer division floors to bytes per millisecond before scaling. For
                        // example, 150,000 bytes in 1000 ms gives 150 × 1000 = 150,000. Only 1,500
                        // bytes in 1001 ms gives 1 × 1000 = 1000.
                        long offset = (downloadFileOffset - lastOffset) / (System.currentTimeMillis() - previousTime) * 1000;
                        previousTime = System.currentTimeMillis();
                        if (null != listener) {
                            listener.onProgress(offset, (int) progress);
                        }
                        lastOffset = downloadFileOffset;
                    }
                }
                // Posts the last partial chunk, which is still buffered after the stream ends.
                if (chunkPos > 0) {
                    Handler handler = writer.handler;
                    Message msg = Message.obtain();
                    msg.what = 4369;
                    msg.obj = chunk.clone();
                    msg.arg1 = chunkPos;
                    handler.sendMessage(msg);
                }
                LogUtil.log(Log.DEBUG, TAG, "Download Finish.");
                // The flag is saved before the sizes are compared, so the next run takes the early
                // branch above either way.
                SPUtils.getInstance().put("sp_is_download_progress_finish", true);
                downloadThread = null;
                // onFinish fires only when the bytes counted equal both the Content-Length and the
                // app size. Otherwise onStart is called.
                if (!downloadFileOffset.equals(totalFileLength) || !downloadFileOffset.equals(appSize)) {
                    LogUtil.log(Log.DEBUG, TAG, "出错, download size not match total size.");
                    if (listener != null) {
                        listener.onStart();
                    }
                } else {
                    if (null != this.listener) {
                        this.listener.onFinish();
                    }
                }
            } catch (IOException e) {
                LogUtil.log(Log.ERROR, TAG, "download error " + Log.getStackTraceString(e));
                ErrorReporter.reportEvent(1051, e.toString());
                if (null != writer) {
                    writer.interrupt();
                    writer = null;
                }
                if (null != response) {
                    response.close();
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ignored) {
                    ignored.printStackTrace();
                }
                // retry the whole download after a pause, unless it was stopped or another one started meanwhile
                if (this == downloadThread) {
                    run();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                if (cancelled){
                    LogUtil.log(Log.DEBUG,TAG,"stop downloading");
                }
            } finally {
                try {
                    if (null != is) {
                        is.close();
                    }
                    if (null != response) {
                        response.close();
                    }
                    if (null != writer) {
                        writer.stopped = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
