/*
 * Measures download speed by streaming a URL on a worker thread. Bytes are counted for up to
 * TEST_TIME ms, and a per-interval rate is recorded into a SpeedGather. The overall rate and the
 * samples then go to the listener. stopSpeedTest sets a shared flag and cancels the current OkHttp
 * call; the worker checks the flag and ends without reporting.
 */
package com.privilin.hmcp.utils;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network speed test: downloads the test file for at most {@link #TEST_TIME} ms and reports the
 * speed in KB/s (1000 bytes per second), with a sample every {@link #SAMPLE_INTERVAL} ms.
 */
public class FileDownloadUtil {
    private static final String TAG = "FileDownloadUtil";
    private static final long TEST_TIME = 5000;
    private static final long SAMPLE_INTERVAL = 500;

    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Volatile because the caller's thread writes these fields and the worker thread reads them.
     */
    private volatile boolean mStopped;
    private volatile Call mCall;

    public interface OnSpeedTestCompletionListener {
        void onCompletion(float speed, SpeedGather speedGather);
    }

    /**
     * Runs the test on its own thread; a failed download reports speed 0, a stopped test reports
     * nothing.
     */
    public void speedTest(final String url, final OnSpeedTestCompletionListener listener) {
        // Reset before the thread starts, so a test that follows a stopped one runs normally.
        mStopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SpeedGather gather = new SpeedGather();
                long start = SystemClock.elapsedRealtime();
                long totalBytes = 0;
                mCall = mClient.newCall(new Request.Builder().url(url).build());
                try (Response response = mCall.execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        InputStream in = response.body().byteStream();
                        byte[] buffer = new byte[8192];
                        long sampleStart = start;
                        long sampleBytes = 0;
                        int read;
                        while (!mStopped && (read = in.read(buffer)) != -1) {
                            totalBytes += read;
                            sampleBytes += read;
                            long now = SystemClock.elapsedRealtime();
                            if (now - sampleStart >= SAMPLE_INTERVAL) {
                                // Bytes per millisecond equal KB/s at 1000 bytes per KB: 600000
                                // bytes in 500 ms gives a sample of 1200.
                                gather.add((float) sampleBytes / (now - sampleStart));
                                sampleStart = now;
                                sampleBytes = 0;
                            }
                            // The time limit is checked only after a read returns, so a stalled
                            // read can run past TEST_TIME.
                            if (now - start >= TEST_TIME) {
                                break;
                            }
                        }
                    } else {
                        LogUtils.e(TAG, "speedTest response " + response.code());
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "speedTest " + e);
                    // A failed download reports speed 0. A call cancelled by stopSpeedTest also
                    // arrives here, and the mStopped check below then drops it.
                    totalBytes = 0;
                }
                // Checked after the try block so that a stop, which may surface as an IOException,
                // never reaches the listener.
                if (mStopped) {
                    LogUtils.i(TAG, "speedTest stopped");
                    return;
                }
                long usedTime = SystemClock.elapsedRealtime() - start;
                // Elapsed time includes connecting: 2500000 bytes over 5000 ms gives 500 KB/s. A
                // non-successful response leaves totalBytes at 0, so the speed is 0.
                float speed = usedTime > 0 ? (float) totalBytes / usedTime : 0;
                LogUtils.i(TAG, "speedTest " + url + " -> " + speed + " KB/s");
                // The listener runs on this worker thread, not on the caller's thread.
                listener.onCompletion(speed, gather);
            }
        }, TAG).start();
    }

    public void stopSpeedTest() {
        mStopped = true;
        // The field is read once into a local, so the null check and cancel act on the same call.
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }
}
