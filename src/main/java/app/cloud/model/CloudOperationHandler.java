/*
 * Receives upload and download results from the cloud operation service, reports each outcome as
 * an analytics event, logs it and shows a toast where the user needs feedback. Download events use
 * code 2110 and every other operation uses 2111. Cancels, errors and stops send status 1, while
 * successes send 0. A successful download is passed to the pending share target held by the host
 * ZennoRioModel, and a finished upload closes the menu dialog held in DialogHolder.
 */
package app.cloud.model;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.listeners.CloudOperationListener;
import com.netease.dwrgwd.gmc.R;

import app.net.api.ErrorReporter;
import app.share.ShareTarget;
import mcg.game.app.core.util.DialogHolder;
import app.util.ActivityUtils;
import app.util.AppUtils;
import app.util.LogUtil;
import app.util.ToastUtils;

/**
 * 文件操作回调：上传/下载
 */
public class CloudOperationHandler implements CloudOperationListener {

    private static final String TAG = "--ZennoRioModel";

    /**
     * This is shared with ZennoRioModel, whose scene field is read and cleared here after a
     * download succeeds.
     */
    public final ZennoRioModel host;

    public CloudOperationHandler(ZennoRioModel host) {
        this.host = host;
    }

    @Override
    public void onCancel(CloudOperation operation) {
        if (operation == CloudOperation.DOWNLOAD) {
            ErrorReporter.reportEvent(2110, "1", "cancel");
        } else {
            ErrorReporter.reportEvent(2111, "1", "cancel");
        }
        LogUtil.log(Log.DEBUG, TAG, "CloudOperation:onCancel type:"
                + operation.name());
    }

    @Override
    public void onError(CloudOperation operation, String s) {
        if (operation == CloudOperation.DOWNLOAD) {
            ErrorReporter.reportEvent(2110, "1", s);
        } else {
            ErrorReporter.reportEvent(2111, "1", s);
        }
        LogUtil.log(Log.DEBUG, TAG, "CloudOperation:onError type:"
                + operation.name() + ",msg: " + s);
        // 上传/下载失败
        ToastUtils.showShort(s);
    }

    @Override
    public void onFinish(CloudOperation operation) {
        LogUtil.log(Log.DEBUG, TAG, "CloudOperation:onFinish type:" +
                operation.name());

        if (operation == CloudOperation.UPLOAD) { // 上传完成,关闭菜单dialog
            Dialog dialog = DialogHolder.dialog;
            if (dialog != null
                    && dialog.isShowing()) {
                DialogHolder.dialog.dismiss();
            }
        }
    }

    /**
     * A stopped operation is reported with the same codes as a failure, but unlike onError it
     * shows no toast.
     */
    @Override
    public void onStop(CloudOperation operation, String s) {
        if (operation == CloudOperation.DOWNLOAD) {
            ErrorReporter.reportEvent(2110, "1", s);
        } else {
            ErrorReporter.reportEvent(2111, "1", s);
        }
        LogUtil.log(Log.DEBUG, TAG, "CloudOperation:onStop type:"
                + operation.name() + ",msg:" + s);
    }

    @Override
    public void onSuccess(CloudOperation operation, CloudFile cloudFile) {
        LogUtil.log(Log.DEBUG, TAG, "CloudOperation:onSuccess type:"
                + operation.name() + ",name:" + cloudFile.getName()
                + ",path:" + cloudFile.getPath());
        String info = "";

        if (operation == CloudOperation.DOWNLOAD) {
            info = AppUtils.getString(R.string.toast_download_pic_success);
            ErrorReporter.reportEvent(2110, "0");
            // The target is used only once: after it handles the file with the current top
            // activity it is set to null, so a later download does not hand its file to the same
            // target.
            ShareTarget target = host.scene;
            if (target != null) {
                Activity a = ActivityUtils.getTopActivity();
                target.handle(a, cloudFile.getPath(), cloudFile.getName());
                host.scene = null;
            }
        } else {
            info = AppUtils.getString(R.string.toast_upload_pic_success);
            ErrorReporter.reportEvent(2111, "0");
        }

        // Each branch above assigns its own success message, so this toast reflects which
        // operation finished.
        ToastUtils.showShort(info);
    }
}
