/*
 * Writes downloaded bytes to a file from its own looper thread. The constructor opens the file
 * read-write and seeks to a resume point, which it keeps in fileOffset. After start(), run()
 * installs handler, and each message with what 0x1111 writes msg.arg1 bytes of its byte[] obj at
 * the file pointer, in the order they were posted.
 */
package app.download2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PromoteWriteThread extends Thread {

    /**
     * Created inside run() on the worker thread, so it stays null until the thread has started and
     * reached that point.
     */
    public Handler handler;
    public RandomAccessFile file;
    public long fileOffset;

    public boolean stopped = false;
    /** The failure of a write, for the download thread to report. */
    public volatile IOException error;

    public PromoteWriteThread(String filePath) {
        File tempFile = new File(filePath);
        try {
            file = new RandomAccessFile(tempFile, "rw");

            final long length = file.length();
            long offset = 0L;
            // Only a file longer than 32 bytes resumes: 100 bytes gives offset 68, while a file of
            // 32 bytes or fewer restarts at 0.
            if (length > 32) {
                // 续传时从文件末尾前32字节处重新写入
                offset = length - 32;
                file.seek(offset);
            } else {
                file.seek(0);
            }
            fileOffset = offset;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log(Log.DEBUG, "PromoteDownloadManager.IOThread",
                    "RandomAccessFile create fail:" + Log.getStackTraceString(e));
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void run() {
        super.run();
        Looper.prepare();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0x1111) {  // 写文件
                    try {
                        file.write((byte[]) msg.obj, 0, msg.arg1);
                    } catch (IOException e) {
                        // Kept rather than rethrown, so the loop goes on handling later messages.
                        error = e;
                        e.printStackTrace();
                        LogUtil.log(Log.DEBUG, "PromoteDownloadManager.IOThread",
                                "promote write file error:" + Log.getStackTraceString(e));
                    }
                }

                // Checked only after a message is handled, so setting stopped needs one more
                // message before the thread ends.
                if (stopped) {
                    Looper.myLooper().quit();   // 停止looper, 线程可释放了
                }
            }
        };

        Looper.loop();
    }

    @Override
    public synchronized void start() {
        super.start();
    }
}
