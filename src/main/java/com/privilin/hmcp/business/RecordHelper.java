/*
 * Drives one AudioRecord from a single shared object: start() only opens the microphone after
 * setPrepared(true), and each successful start spawns one capture thread bound to that
 * AudioRecord. The thread reads without holding the lock, then rechecks under it that capture is
 * still on and that its AudioRecord is still the current one, so stop() or a later start() ends
 * it. pause() remembers that a capture was running so that resume() can restart it with the
 * parameter of the last start().
 */
package com.privilin.hmcp.business;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.privilin.hmcp.utils.LogUtils;

/**
 * <p>Microphone capture for the game (the instance asks for it with record commands: prepare,
 * start, stop). While recording, 16 kHz mono 16-bit PCM chunks go to the RecordDataListener on the
 * capture thread. pause()/resume() stop and restart a running capture around the app's
 * background.</p>
 */
public class RecordHelper {
    private static final String TAG = "RecordHelper";
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private static final RecordHelper sInstance = new RecordHelper();

    public interface RecordDataListener {
        void onData(byte[] encodeData);
    }

    /**
     * setPrepared(false) only blocks later starts; a capture already running keeps going until
     * stop().
     */
    private boolean mPrepared;
    private boolean mRecording;
    private boolean mPaused;
    /**
     * Stored before any check, so resume() reuses the parameter of the last start() call.
     */
    private String mParm;
    private RecordDataListener mRecordDataListener;
    private AudioRecord mAudioRecord;

    public static RecordHelper getsInstance() {
        return sInstance;
    }

    public static boolean isPermissionAllowed(Context context) {
        return context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The instance's prepare command (true) or its record error (false).
     */
    public synchronized void setPrepared(boolean prepared) {
        mPrepared = prepared;
    }

    public synchronized void setRecordDataListener(RecordDataListener listener) {
        mRecordDataListener = listener;
    }

    /**
     * Starts capturing once the instance has prepared the recording; parm is the instance's
     * parameter text of the start command (logged).
     */
    public synchronized void start(String parm) {
        mParm = parm;
        if (!mPrepared) {
            LogUtils.e(TAG, "start before prepare, parm=" + parm);
            return;
        }
        if (mRecording) {
            return;
        }
        // getMinBufferSize returns a negative error code when the format is unsupported, and
        // Math.max then falls back to 2048 bytes, which is 1024 samples or 64 ms of 16 kHz mono
        // 16-bit audio.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, Math.max(bufferSize, 2048));
            mAudioRecord.startRecording();
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "start failed: " + e);
            // Frees a half-built AudioRecord; mRecording stays false, so a later start() can try
            // again.
            releaseRecord();
            return;
        }
        mRecording = true;
        LogUtils.i(TAG, "record start, parm=" + parm);
        final AudioRecord record = mAudioRecord;
        final int chunk = Math.max(bufferSize, 2048);
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[chunk];
                while (true) {
                    // Blocks outside the lock, so stop() and pause() are not held up by a read in
                    // progress.
                    int read = record.read(buffer, 0, buffer.length);
                    RecordDataListener listener;
                    synchronized (RecordHelper.this) {
                        // Ends this thread after stop() or when a newer start() has replaced the
                        // record; data read after stopping is dropped.
                        if (!mRecording || mAudioRecord != record) {
                            return;
                        }
                        listener = mRecordDataListener;
                    }
                    if (read > 0 && listener != null) {
                        // The read buffer is reused, so each listener call gets its own copy
                        // trimmed to the bytes actually read, for example 640 of 2048.
                        byte[] data = new byte[read];
                        System.arraycopy(buffer, 0, data, 0, read);
                        listener.onData(data);
                    } else if (read < 0) {
                        return;
                    }
                }
            }
        }, TAG).start();
    }

    public synchronized void stop() {
        mPaused = false;
        if (mRecording) {
            LogUtils.i(TAG, "record stop");
        }
        mRecording = false;
        releaseRecord();
    }

    public synchronized void pause() {
        if (mRecording) {
            // stop() clears mPaused, so the flag must be set after it.
            stop();
            mPaused = true;
        }
    }

    public synchronized void resume(Context context) {
        // Without the record permission the helper stays paused and a later resume() can try
        // again; start() still needs mPrepared.
        if (mPaused && isPermissionAllowed(context)) {
            mPaused = false;
            start(mParm);
        }
    }

    private void releaseRecord() {
        if (mAudioRecord != null) {
            try {
                // stop() throws IllegalStateException when the AudioRecord is not in a usable
                // state; release() must still run.
                mAudioRecord.stop();
            } catch (IllegalStateException e) {
                LogUtils.e(TAG, "stop: " + e);
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }
}
