package app.download2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.error.ErrorReporter;
import app.ui.NotificationHelper;
import app.util.AppContext;
import app.util.Utils;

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
        ErrorReporter.report(1016);

        String packageName = AppContext.get().getPackageName();
        String appName = "";

        if (!Utils.isEmpty(packageName)) {
            try {
                PackageManager pm = AppContext.get().getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                appName = packageInfo == null ? null : packageInfo.applicationInfo.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

        c.h.a.f_2 builder = NotificationHelper.createNotification(service, appName, "下载完成,点击安装", "install");
        builder.a(8, true);
        builder.a(8);
        builder.P.when = System.currentTimeMillis();
        // 监听通知栏点击
        Intent intent2 = new Intent(service, NotificationClickReceiver.class);
        builder.g = PendingIntent.getBroadcast(service, 0, intent2, 0);
        Notification notification = builder.a();
        NotificationManager manager = NotificationHelper.getNotificationManager(service);
        manager.notify(2, notification);
    }
}
