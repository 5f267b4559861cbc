/*
 * Checks a picture picked through an activity result and, if it qualifies, stores it on the
 * activity as the pending upload. It queries the picked uri for its file path and size, closes the
 * cursor, reports an event, and then accepts only .jpg or .png files between 1 KiB and 5 MiB.
 */
package app.zennorio.listeners;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.privilin.hmcp.beans.CloudFile;
import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.netease.dwrgwd.gmc.R;

import app.net.api.ErrorReporter;

/**
 * 文件选择结果回调
 */
public class FilePickResultListener implements ActivityResultCallback {
    public final ZennoRioActivity activity;

    public FilePickResultListener(ZennoRioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        Intent data = ((ActivityResult) result).getData();
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                // Column 0 is the file path and column 1 is the byte size; the reads below index
                // proj in that order.
                String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
                ContentResolver resolver = activity.getContentResolver();
                Cursor cursor = resolver.query(uri, proj, null, null, null);
                // No cursor, no row or no file path: the picture can't be uploaded.
                String uriPath = null;
                long size = 0;
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            uriPath = cursor.getString(cursor.getColumnIndex(proj[0]));
                            size = cursor.getLong(cursor.getColumnIndex(proj[1]));
                        }
                    } finally {
                        // Closed in finally, so the cursor is released even if a column read
                        // throws.
                        cursor.close();
                    }
                }
                // Reported for every picked uri, before the checks, so rejected picks are counted
                // too.
                ErrorReporter.reportEvent(2108);

                boolean format = uriPath == null || !uriPath.endsWith(".jpg") && !uriPath.endsWith(".png");
                // For example, /sdcard/DCIM/a.png of 2048 bytes passes; the same file at 900
                // bytes, at 6 MB (above 5,242,880), or a .gif is rejected with a toast.
                if (format || size < 1024 || size > 1024 * 1024 * 5) {
                    ToastUtils.showShort(StringUtils.getString(R.string.toast_upload_pic_fail));
                } else {
                    CloudFile file = new CloudFile();
                    // For /sdcard/DCIM/a.png, the path is /sdcard/DCIM and the name is taken from
                    // the last slash on.
                    file.setPath(uriPath.substring(0, uriPath.lastIndexOf("/")));
                    file.setName(uriPath.substring(uriPath.lastIndexOf("/")));
                    // A rejected pick does not touch this field, so any earlier pendingUpload
                    // stays in place.
                    activity.pendingUpload = file;
                }
            }
        }
    }
}
