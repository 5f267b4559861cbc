/*
 * Tells CloudOperationListener callbacks whether a cloud file transfer is a download or an upload.
 */
package com.privilin.hmcp.enums;

public enum CloudOperation {
    DOWNLOAD, UPLOAD
}
