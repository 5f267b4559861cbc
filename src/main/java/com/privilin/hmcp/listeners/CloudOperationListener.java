/*
 * Callbacks for a cloud file upload or download; each names the CloudOperation it reports on.
 */
package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.enums.CloudOperation;

/**
 * <p>云端文件上传/下载回调</p>
 */
public interface CloudOperationListener {
    void onCancel(CloudOperation operation);

    void onError(CloudOperation operation, String errorMsg);

    void onFinish(CloudOperation operation);

    void onStop(CloudOperation operation, String reason);

    /**
     * Only the success callback carries the resulting CloudFile.
     */
    void onSuccess(CloudOperation operation, CloudFile cloudFile);
}
