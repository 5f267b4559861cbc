package com.privilin.hmcp.widgets;

import android.os.Environment;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.privilin.hmcp.utils.LogUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Observable;
import java.util.Observer;

/**
 * Moves files between the device and the cloud instance over the instance ws server socket of the
 * video view, one download and one upload at a time:
 * <ul>
 * <li>download: sends {"type":"download","name":name}; the instance answers
 * {"type":"download","name":name,"data":base64} (or with "error" instead of "data"); the file is
 * saved in the app's pictures folder, which becomes the CloudFile's path;</li>
 * <li>upload: sends {"type":"upload","name":name,"data":base64} of the file at path + name; the
 * instance answers {"type":"upload","name":name} (or with "error").</li>
 * </ul>
 * It observes the messages of that socket. Results go to the CloudOperationListener.
 */
public class CloudFileManager implements Observer {
    private static final String TAG = "CloudFileManager";

    private final AbsIjkVideoView mVideoView;
    private CloudOperationListener mListener;
    /**
     * Non-null only while a download answer is awaited.
     */
    private CloudFile mDownloadFile;
    /**
     * Non-null only while an upload answer is awaited.
     */
    private CloudFile mUploadFile;

    public CloudFileManager(AbsIjkVideoView videoView) {
        mVideoView = videoView;
    }

    public void setCloudOperationListener(CloudOperationListener listener) {
        mListener = listener;
    }

    /**
     * The observer of the instance ws server socket (this manager).
     */
    public Observer getObserver() {
        return this;
    }

    public void download(CloudFile file) {
        JSONObject request = new JSONObject();
        request.put("type", "download");
        request.put("name", file.getName());
        // The file is kept only if the request went out; a failed send has already reported its
        // error and leaves nothing waiting.
        if (send(CloudOperation.DOWNLOAD, request)) {
            mDownloadFile = file;
        }
    }

    public void upload(CloudFile file) {
        File local = new File(file.getPath(), file.getName());
        byte[] data;
        try {
            data = read(local);
        } catch (IOException e) {
            LogUtils.e(TAG, "upload: cannot read " + local, e);
            error(CloudOperation.UPLOAD, "cannot read " + local.getName());
            return;
        }
        JSONObject request = new JSONObject();
        request.put("type", "upload");
        // Only the last part of the name is sent: a name "a/b.png" goes out as "b.png".
        request.put("name", local.getName());
        // NO_WRAP keeps the base64 on one line, with no line breaks inside the JSON string.
        request.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
        if (send(CloudOperation.UPLOAD, request)) {
            mUploadFile = file;
        }
    }

    /**
     * Drops the running operation of that kind; its answer, if it still comes, is ignored.
     */
    public void cancel(CloudOperation operation) {
        // Cancelling with nothing running reports nothing.
        boolean running = operation == CloudOperation.DOWNLOAD ? mDownloadFile != null : mUploadFile != null;
        if (!running) {
            return;
        }
        if (operation == CloudOperation.DOWNLOAD) {
            mDownloadFile = null;
        } else {
            mUploadFile = null;
        }
        if (mListener != null) {
            mListener.onCancel(operation);
        }
    }

    /**
     * A text message of the instance ws server; only the answers to download and upload are read.
     */
    @Override
    public void update(Observable observable, Object arg) {
        JSONObject answer;
        try {
            // The socket carries other messages too; anything that is not JSON is ignored.
            answer = JSON.parseObject(String.valueOf(arg));
        } catch (RuntimeException e) {
            return;
        }
        String type = answer == null ? null : answer.getString("type");
        // The operation is cleared before it is handled, so a repeated answer is ignored.
        if ("download".equals(type) && mDownloadFile != null) {
            CloudFile file = mDownloadFile;
            mDownloadFile = null;
            onDownloadAnswer(file, answer);
        } else if ("upload".equals(type) && mUploadFile != null) {
            CloudFile file = mUploadFile;
            mUploadFile = null;
            if (answer.containsKey("error")) {
                error(CloudOperation.UPLOAD, answer.getString("error"));
            } else {
                success(CloudOperation.UPLOAD, file);
            }
        }
    }

    private void onDownloadAnswer(CloudFile file, JSONObject answer) {
        if (answer.containsKey("error")) {
            error(CloudOperation.DOWNLOAD, answer.getString("error"));
            return;
        }
        File dir = mVideoView.mAppContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Only the last part of the cloud's name is used, so "../x.png" is saved as "x.png" in the
        // pictures folder.
        File local = new File(dir, new File(file.getName()).getName());
        try {
            // With no external files folder, dir is null; that fails here and is reported as a
            // save error.
            dir.mkdirs();
            OutputStream out = new FileOutputStream(local);
            try {
                // Missing or malformed data throws, and is reported as a save error too.
                out.write(Base64.decode(answer.getString("data"), Base64.DEFAULT));
            } finally {
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "download: cannot save " + local, e);
            error(CloudOperation.DOWNLOAD, "cannot save " + local.getName());
            return;
        }
        // The path is set only after the whole file has been written.
        file.setPath(dir.getAbsolutePath());
        success(CloudOperation.DOWNLOAD, file);
    }

    private boolean send(CloudOperation operation, JSONObject request) {
        WebSocketManager.WebSocketType type = WebSocketManager.WebSocketType.TYPE_INSTANCE_WS_SERVER;
        if (mVideoView.mWebSocketManager == null || !mVideoView.mWebSocketManager.sendTextMessage(type, request.toJSONString())) {
            error(operation, "wsServer is not connect, please retry");
            return false;
        }
        return true;
    }

    /**
     * The listener always hears onFinish after onSuccess or onError.
     */
    private void success(CloudOperation operation, CloudFile file) {
        if (mListener != null) {
            mListener.onSuccess(operation, file);
            mListener.onFinish(operation);
        }
    }

    private void error(CloudOperation operation, String msg) {
        if (mListener != null) {
            mListener.onError(operation, msg);
            mListener.onFinish(operation);
        }
    }

    private static byte[] read(File file) throws IOException {
        // The whole file is held in memory; as base64 it grows by a third, so 3 MB becomes a 4 MB
        // string.
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
            return data;
        } finally {
            in.close();
        }
    }
}
