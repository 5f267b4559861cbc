/*
 * Downloads a URL into a local file on whatever thread runs it, resuming from the bytes already on
 * disk. A HEAD request first learns the total size. If the file already has that length, it
 * reports 100 percent and finishes. Otherwise it requests the remaining bytes with a Range header
 * and writes them in place. The total size, completion and errors are posted to the task's handler
 * as messages 1001, 1002 and 1003, which become listener calls on the main thread, while percent
 * updates go straight to the listener from this thread.
 */
package app.download;

import com.blankj.utilcode.util.ObjectUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

public class DownloadRunnable implements Runnable {
    /**
     * Supplies the URL, target path, listener, HTTP client and the handler that results are posted
     * to.
     */
    public final DownloadTask task;

    public DownloadRunnable(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        File file = new File(task.params.filePath);
        Request request = new Request.Builder()
                .url(task.params.url)
                .head()
                .build();
        long len;
        try (Response response = task.client.newCall(request).execute()) {
            // An error status, or a missing or non-numeric Content-Length, throws here and is
            // reported as error 1003.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            len = Long.parseLong(response.header("Content-Length"));
        } catch (Exception e) {
            e.printStackTrace();
            task.handler.sendEmptyMessage(1003);
            return;
        }
        // Bytes left by an earlier run; File.length gives 0 when the file does not exist yet.
        long current = file.length();
        // Equal lengths mean the file is already complete, so no body request is made.
        if (current == len) {
            task.params.listener.onProgress(0, 100);
            if (ObjectUtils.isNotEmpty(task.params.listener)) {
                task.handler.sendEmptyMessage(1002);
            }
        } else {
            // Asks only for bytes from the current length onward, e.g. 4096 bytes on disk gives
            // "bytes=4096-".
            String range = String.format(Locale.CHINESE, "bytes=%d-", file.length());
            Request rangeRequest = new Request.Builder()
                    .url(task.params.url)
                    .addHeader("range", range)
                    .build();
            try (Response response = task.client.newCall(rangeRequest).execute();
                 InputStream in = response.body().byteStream();
                 RandomAccessFile out = new RandomAccessFile(file, "rw")
            ) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // Copies the body in 1 KB chunks.
                byte[] bytes = new byte[1024];
                int load;
                int pro;
                // A host that ignores the range sends the whole file, which is written from the start.
                long length = response.code() == 206 ? file.length() : 0;
                if (ObjectUtils.isNotEmpty(task.params.listener)) {//第一次返回进度
                    // Posts the total as message 1001 so onDownloaded runs on the main thread
                    // before any chunk is written.
                    task.handler.sendMessage(task.handler.obtainMessage(1001, len));
                }
                // Positions writes at the resume point, or at 0 for a full response, so earlier
                // bytes are kept or overwritten accordingly.
                out.seek(length);
                long proTime = System.currentTimeMillis();
                while ((load = in.read(bytes)) != -1) {
                    out.write(bytes, 0, load);
                    length = length + load;

                    //1s更新一次进度
                    if (System.currentTimeMillis() - proTime >= 1000 && ObjectUtils.isNotEmpty(task.params.listener)) {
                        proTime = System.currentTimeMillis();
                        // Percent of the HEAD-reported total, computed in double, e.g. 512000 of
                        // 1024000 bytes gives 50.
                        pro = (int) (1D * length / len * 100);
                        task.params.listener.onProgress(0, pro);
                    }
                }
                // After the stream ends, reports 100 and then posts 1002, which becomes onFinish.
                task.params.listener.onProgress(0, 100);
                task.handler.sendEmptyMessage(1002);
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                task.handler.sendEmptyMessage(1003);
            }
        }
    }
}
