package app.share;

import android.app.Activity;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Share destination identified only by a channel string, compared by value.
 */
public class ShareChannel implements ShareTarget {

    public final String channel;

    /**
     * The channel string is stored as given, including null.
     */
    public ShareChannel(String shareTarget) {
        this.channel = shareTarget;
    }

    /**
     * The picture is media-scanned first; the scan result (its content uri) is sent to the chat app
     * by ShareScanListener.
     */
    @Override
    public void handle(Activity activity, String path, String name) {
        MediaScannerConnection.scanFile(activity, new String[]{new File(path, name).getAbsolutePath()}, null,
                new ShareScanListener(this, activity));
    }
}
