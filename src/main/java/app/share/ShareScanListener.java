/*
 * Receives the media scanner's result for a saved screenshot and turns the scanned content uri
 * into an ACTION_SEND image intent. The intent targets a fixed screen in another app, picked by
 * the owning ShareChannel's channel string.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import app.net.api.ErrorReporter;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;

public class ShareScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final ShareChannel shareTarget;
    public final Activity activity;

    public ShareScanListener(ShareChannel shareTarget, Activity activity) {
        this.shareTarget = shareTarget;
        this.activity = activity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Only "friend" and "moment" build an intent; any other channel, including null, shows a
        // toast and sends nothing.
        if ("friend".equals(shareTarget.channel)) {
            intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            ErrorReporter.reportEvent(2118);
        } else if ("moment".equals(shareTarget.channel)) {
            intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            ErrorReporter.reportEvent(2119);
        } else {
            ToastUtils.showShort("不支持当前分享");
            return;
        }

        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(3);
        // The scan finishes asynchronously, so the activity may be gone by then; in that case the
        // intent is dropped instead of started.
        if (ActivityUtils.isActivityAlive(activity)) {
            activity.startActivity(intent);
        }
    }
}
