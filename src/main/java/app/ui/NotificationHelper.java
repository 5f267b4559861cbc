package app.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.IntentUtils;
import com.netease.dwrgwd.gmc.R;
import com.valtetor.cloud.game.service.MCGDownloadService;
import com.valtetor.cloud.game.service.MCGPromoteService;

import java.io.File;

import app.game.model.userinfo.UserInfoStore;
import app.util.AppUtils;

/**
 * The app's notifications, all on the "install" channel: the progress of the real game's download (id 1), of the
 * promoted game's download (id 10), and the "done, tap to install" notice (id 2, DownloadDoneTask). At 100 % a
 * progress notification offers the install of the downloaded APK.
 */
public class NotificationHelper {

    /**
     * Also used as the channel's visible name, since createNotification passes channelId for both.
     */
    public static final String CHANNEL_ID = "install";
    /** id of the real game's download notification; also the code ServiceHelper sends for it */
    public static final int GAME_ID = 1;
    /** id of the promoted game's download notification; also the code its stop is sent with */
    public static final int PROMOTE_ID = 10;

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A notification of the channel (created on first use). */
    public static NotificationCompat.Builder createNotification(Service service, String title, String text, String channelId) {
        // Channels exist only from Android O; creating a channel that already exists does not add
        // another, so calling this for every update is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationManager(service).createNotificationChannel(
                    new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW));
        }
        // Every notification here uses the platform's download icon.
        return new NotificationCompat.Builder(service, channelId)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(text);
    }

    /** Progress (0–100) of the real game's download; the first call alerts, later ones only update. */
    public static void updateProgress(MCGDownloadService service, int progress, String apkPath, boolean first) {
        notifyProgress(service, GAME_ID, AppUtils.getString(R.string.cur_progress), progress, apkPath, first);
    }

    /** Progress (0–100) of the promoted game's download; the first call alerts, later ones only update. */
    public static void updatePromoteProgress(MCGPromoteService service, int progress, String apkPath, boolean first) {
        // The promotion name from UserInfoStore is the title.
        notifyProgress(service, PROMOTE_ID, UserInfoStore.instance.getPromotionName(), progress, apkPath, first);
    }

    /** A download that stopped (the code is its notification id, 1 or 10): its progress notification goes. */
    public static void showStatus(Service service, int status) {
        // status must be a notification id (GAME_ID or PROMOTE_ID); a code with no notification
        // cancels nothing.
        getNotificationManager(service).cancel(status);
    }

    private static void notifyProgress(Service service, int id, String title, int progress, String apkPath, boolean first) {
        NotificationCompat.Builder builder = createNotification(service, title, progress + "%", CHANNEL_ID);
        // The first call alerts; later calls set only-alert-once, so updates replace the
        // notification without sound.
        builder.setOnlyAlertOnce(!first);
        // Below 100 a determinate bar is shown, e.g. 42 draws 42 of 100; at 100 the bar goes and
        // the notification becomes a tap to install that dismisses itself.
        if (progress < 100) {
            builder.setProgress(100, progress, false);
        } else {
            builder.setContentText(AppUtils.getString(R.string.text_click_install));
            builder.setAutoCancel(true);
            // The request code is the notification id, so the two downloads keep separate pending
            // intents. FLAG_UPDATE_CURRENT puts in the current APK path, and Android 12 requires
            // the mutability flag.
            builder.setContentIntent(PendingIntent.getActivity(service, id, IntentUtils.getInstallAppIntent(new File(apkPath)),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Notifying again with the same id replaces the earlier progress notification.
        getNotificationManager(service).notify(id, builder.build());
    }
}
