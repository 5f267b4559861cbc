/*
 * Posts the "tap to install" notification once a download has finished; MCGDownloadListener
 * schedules it on a timer. It reports an event, looks up this app's display label for the title,
 * and builds the notification through NotificationHelper. A tap sends a broadcast to
 * NotificationClickReceiver, and the notification is posted with id 2.
 */
package app.download2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.net.api.ErrorReporter;
import app.ui.NotificationHelper;
import app.util.AppContext;
import app.util.AppUtils;

import com.valtetor.cloud.game.receiver.NotificationClickReceiver;
import com.valtetor.cloud.game.service.MCGDownloadService;

import java.util.TimerTask;

public class DownloadDoneTask extends TimerTask {
    public final MCGDownloadService service;

    public DownloadDoneTask(MCGDownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        ErrorReporter.reportEvent(1016);

        String packageName = AppContext.get().getPackageName();
        // Stays empty when the package name is empty or the package lookup throws, so the title
        // falls back to an empty string.
        String appName = "";

        if (!AppUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = AppContext.get().getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                appName = packageInfo == null ? null : packageInfo.applicationInfo.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

        androidx.core.app.NotificationCompat.Builder builder = NotificationHelper.createNotification(service, appName, "下载完成,点击安装", "install");
        builder.setOnlyAlertOnce(true);
        builder.setDefaults(8);
        builder.setWhen(System.currentTimeMillis());
        // 监听通知栏点击
        Intent clickIntent = new Intent(service, NotificationClickReceiver.class);
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android targets. Request code 0
        // is used for the click intent.
        builder.setContentIntent(PendingIntent.getBroadcast(service, 0, clickIntent, PendingIntent.FLAG_IMMUTABLE));
        Notification notification = builder.build();
        NotificationManager manager = NotificationHelper.getNotificationManager(service);
        // Posting with a fixed id replaces any notification already shown under id 2 instead of
        // adding a second one.
        manager.notify(2, notification);
    }
}
