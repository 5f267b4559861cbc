package com.valtetor.cloud.game.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.netease.dwrgwd.gmc.R;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.StartFlow;
import com.valtetor.cloud.game.receiver.NotificationClickReceiver;
import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.ExitDialog;
import com.valtetor.cloud.game.widget.InstallDialog;
import com.valtetor.cloud.game.widget.UpdateFailDialog;
import com.valtetor.cloud.game.widget.VerifyFailDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

import app.download2.DownloadService;
import app.download2.PromoteDownloadManager;
import app.downloadui.DownloadManager;
import app.downloadui.SpeedController;
import app.game.model.userinfo.UserInfoStore;
import e.c.a.a.e_2;
import standin.AppBackend;
import standin.CloudGameServer;
import standin.FileServer;

/**
 * The downloads of the running program: the real game's APK that the app starts after the trial check ends the
 * start (exitGame, updateDownloadMode), the promoted game's APK from the no-space banner, and the in-app update. The
 * files come from FileServer on the stand-in server; the URLs are in the backend's user info.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * A started activity with this type is what counts as an install.
     */
    private static final String APK_MIME = "application/vnd.android.package-archive";

    private ActivityController<?> controller;
    private ZennoRioActivity activity;

    @Before
    public void setUp() throws Exception {
        // state of the program kept in statics by an earlier test of this JVM
        e_2.b_2.a.registered.clear();
        DownloadService.getInstance().stopDownload();
        // A pause left over from an earlier test would keep the new download from running.
        DownloadService.getInstance().paused = false;
        PromoteDownloadManager.getInstance().stopDownload();
        DownloadManager.Holder.INSTANCE.state = DownloadManager.DownloadState.NOT_DOWNLOAD;
        SpeedController.getInstance().enabled = false;
        UserInfoStore.instance.cachedDownloadUrl = null;
        // true commits at once, so the start reads empty preferences.
        SPUtils.getInstance().clear(true);
        MicroApp.instance.setApkDownloaded(false);

        // The download paths are on external storage, which must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CloudGameServer.start();
        FileServer.throttle(0);
    }

    @After
    public void tearDown() {
        FileServer.throttle(0);
        FileServer.ignoreRange(false);
        DownloadService.getInstance().stopDownload();
        PromoteDownloadManager.getInstance().stopDownload();
        if (controller != null) {
            // The activity is ended so it does not keep running into the next test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void gameApkDownloadsToItsPathAndOffersInstall() throws Exception {
        byte[] apk = bytes(300_000);
        FileServer.put("game.apk", apk);
        enoughDiskSpace();
        AppBackend.giveUserFields(gameDownload(apk.length));
        start();

        // The prompt can show before the last bytes are checked on disk, so the test waits for
        // both.
        assertTrue("install prompt", StartFlow.runUntil(() -> installPrompt() != null && gameApk().length() == apk.length, 30_000));
        assertArrayEquals(apk, Files.readAllBytes(gameApk().toPath()));
        assertEquals(1, activity.downloadService.mode);
        // Notification 1 is the download's progress notification. When finished, its text reads as
        // the install prompt.
        Notification progress = shadowOf(notifications()).getNotification(1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_click_install),
                progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        installPrompt().rightButton.performClick();
        // installStarted consumes the started activities it reads, so the next check sees only
        // installs started after this one.
        assertTrue("install started", installStarted());
        // the automatic install of the exit and queue dialogs at 100 %
        e_2.b("install_apk");
        assertTrue("install started by install_apk", installStarted());

        // the delayed "done, tap to install" notice, which relaunches the activity through NotificationClickReceiver
        assertTrue("done notice", StartFlow.runUntil(() -> shadowOf(notifications()).getNotification(2) != null, 5_000));
        Intent tap = shadowOf(shadowOf(notifications()).getNotification(2).contentIntent).getSavedIntent();
        assertEquals(NotificationClickReceiver.class.getName(), tap.getComponent().getClassName());

        // the activity ends without its exit dialog and the package is removed: the next start downloads it again
        controller.pause().stop().destroy();
        // Without the file on disk, the next start downloads it again instead of offering the
        // install.
        Files.delete(gameApk().toPath());
        AppBackend.giveUserFields(gameDownload(apk.length));
        start();
        assertTrue("downloaded again", StartFlow.runUntil(() -> gameApk().length() == apk.length, 30_000));
    }

    @Test
    public void downloadEndingUnderTheExitDialogCountsDownToTheInstall() throws Exception {
        byte[] apk = bytes(300_000);
        FileServer.put("game.apk", apk);
        // The throttle keeps the transfer running long enough for the back press to come while it
        // is still downloading.
        FileServer.throttle(100_000);
        enoughDiskSpace();
        AppBackend.giveUserFields(gameDownload(apk.length));
        start();
        assertTrue("download running", StartFlow.runUntil(() -> gameApk().isFile() && gameApk().length() > 0, 30_000));

        activity.onBackPressed();
        ExitDialog exit = (ExitDialog) shown(ExitDialog.class);
        assertEquals(activity.getString(R.string.dialog_title_downloading), exit.titleView.getText().toString());
        // When the download finishes, the exit dialog gives way to the install countdown, with no
        // install prompt and no install yet.
        assertTrue("install countdown", StartFlow.runUntil(() -> shown(InstallDialog.class) != null, 30_000));
        assertFalse(exit.isShowing());
        assertNull(installPrompt());
        assertFalse(installStarted());
        assertTrue("installs when the countdown ends", StartFlow.runUntil(DownloadTest::installStarted, 6_000));
        assertEquals(activity.getString(R.string.dialog_btn_install_apk),
                ((InstallDialog) shown(InstallDialog.class)).button.getText().toString());
    }

    @Test
    public void playErrorAfterTheDownloadOffersTheInstall() throws Exception {
        byte[] apk = bytes(100_000);
        FileServer.put("game.apk", apk);
        enoughDiskSpace();
        AppBackend.givePlays(3, 3_600_000L);
        AppBackend.giveUserFields(gameDownload(apk.length));
        start();
        // the download starts with the first frame, and ends in the install prompt
        assertTrue("install prompt", StartFlow.runUntil(() -> installPrompt() != null, 30_000));
        installPrompt().leftButton.performClick();

        // the service ends the session with an error
        StartFlow.playerListener(activity.videoView).HmcpPlayerStatusCallback("{\"status\":100,\"data\":{\"errorCode\":\"1\"}}");
        CommonDialog offer = (CommonDialog) shown(CommonDialog.class);
        assertEquals(activity.getString(R.string.dialog_confirm_in), offer.messageView.getText().toString());
        offer.rightButton.performClick();
        assertTrue("install started", installStarted());
    }

    @Test
    public void lengthMismatchShowsVerifyFailAndItsRetryDownloadsAgain() throws Exception {
        byte[] apk = bytes(100_000);
        FileServer.put("game.apk", apk);
        enoughDiskSpace();
        // The user info gives one byte more than the host serves, so the length check fails.
        AppBackend.giveUserFields(gameDownload(apk.length + 1));
        start();

        assertTrue("verify-fail dialog", StartFlow.runUntil(() -> shown(VerifyFailDialog.class) != null, 30_000));
        assertNull(installPrompt());

        // the host now serves the package of the size the user info gives
        byte[] full = bytes(apk.length + 1);
        FileServer.put("game.apk", full);
        shown(VerifyFailDialog.class).findViewById(R.id.tv_retry).performClick();
        assertTrue("install prompt", StartFlow.runUntil(() -> installPrompt() != null && gameApk().length() == full.length, 30_000));
        assertArrayEquals(full, Files.readAllBytes(gameApk().toPath()));
    }

    @Test
    public void promotedApkDownloadsFromNoSpaceBannerAndInstalls() throws Exception {
        byte[] promoted = bytes(120_000);
        startWithPromotion(promoted);
        activity.findViewById(R.id.iv_no_disk).performClick();

        DownloadManager manager = DownloadManager.Holder.INSTANCE;
        File file = new File(manager.getApkPath());
        // The state, the length on disk and the install are all awaited together, since they
        // arrive at different times.
        assertTrue("promoted APK downloaded and installed", StartFlow.runUntil(() -> manager.state
                == DownloadManager.DownloadState.DOWNLOAD_FINISH && file.length() == promoted.length && installStarted(), 30_000));
        assertNotNull(activity.promoteService);
        assertEquals("promote", file.getParentFile().getName());
        assertArrayEquals(promoted, Files.readAllBytes(file.toPath()));
        assertTrue(manager.isDownloaded());
    }

    /**
     * A full disk fails the promoted game's writes: the download ends with its error, not as a finished package.
     * Started again on a disk with room, it stops writing when it is stopped.
     */
    @Test
    public void promotedDownloadEndsOnAFullDiskAndStopsWhenStopped() throws Exception {
        byte[] promoted = bytes(200_000);
        FileServer.throttle(50_000);
        startWithPromotion(promoted);
        DownloadManager manager = DownloadManager.Holder.INSTANCE;
        Path file = new File(manager.getApkPath()).toPath();
        // createSymbolicLink fails if the file already exists.
        Files.deleteIfExists(file);
        // On Linux, writes to /dev/full fail with "no space left", so every write of the download
        // fails. The test needs a system that provides /dev/full.
        Files.createSymbolicLink(file, Paths.get("/dev/full"));
        activity.findViewById(R.id.iv_no_disk).performClick();
        PromoteDownloadManager promote = PromoteDownloadManager.getInstance();
        // A null download thread after the click means the download has ended.
        assertTrue("download ended", StartFlow.runUntil(() -> activity.promoteService != null && promote.downloadThread == null, 30_000));
        assertEquals(DownloadManager.DownloadState.NOT_DOWNLOAD, manager.state);
        assertFalse(installStarted());

        // This removes only the link, so the next download writes a regular file.
        Files.delete(file);
        activity.findViewById(R.id.iv_no_disk).performClick();
        assertTrue("download running", StartFlow.runUntil(() -> Files.isRegularFile(file) && file.toFile().length() > 0, 30_000));
        promote.stopDownload();
        // After a second of clock, the length is read twice, a second apart. If it does not
        // change, writing has stopped.
        StartFlow.runUntil(() -> false, 1_000);
        long stoppedAt = file.toFile().length();
        StartFlow.runUntil(() -> false, 1_000);
        assertEquals(stoppedAt, file.toFile().length());
        // With a throttle of 50_000 on 200_000 bytes, the download cannot have finished when it is
        // stopped.
        assertTrue(stoppedAt < promoted.length);
    }

    /**
     * While the install guide's speed-up is on (the download the trial check starts), its delay decides when a high
     * latency slows the download down.
     */
    @Test
    public void installGuideDelayDecidesTheSlowDown() throws Exception {
        byte[] apk = bytes(300_000);
        FileServer.put("game.apk", apk);
        FileServer.throttle(50_000);
        enoughDiskSpace();
        JSONObject guide = new JSONObject();
        guide.put("automaticDownload", "1");
        guide.put("downloadDelay", 50);
        guide.put("downloadMaxSpeed", 500);
        guide.put("downloadAddSpeed", 200);
        guide.put("downloadMinSpeed", 50);
        guide.put("downloadSubSpeed", 100);
        JSONObject fields = gameDownload(apk.length);
        // The user's own delay of 1000 is above a latency of 100, so only the guide's delay of 50
        // can trigger the slow-down.
        fields.put("downloadDelay", 1000);
        fields.put("downloadInstallGuide", guide);
        AppBackend.giveUserFields(fields);
        start();
        assertTrue("download running", StartFlow.runUntil(() -> gameApk().isFile() && gameApk().length() > 0, 30_000));
        assertTrue(SpeedController.getInstance().enabled);

        // two readings above the guide's delay: up by the add step, then down by the sub step
        activity.receiveZennoRioLatency(100);
        // The first reading gives the add step of 200 and the second gives 200 − 100 (the sub
        // step), each times 1024.
        assertEquals(200 * 1024, activity.downloadService.totalSize);
        activity.receiveZennoRioLatency(100);
        assertEquals(100 * 1024, activity.downloadService.totalSize);
    }

    /**
     * The connection breaks during the transfer. While the download waits to try again, it is stopped and started
     * again (as the background and the reminder do), from a host that now ignores ranges: the package comes once,
     * whole.
     */
    @Test
    public void aRestartWhileABrokenDownloadWaitsFetchesThePackageOnce() throws Exception {
        byte[] apk = bytes(200_000);
        FileServer.put("game.apk", apk);
        // The next ranged response is cut off during its body, which breaks the transfer partway.
        FileServer.cutNextRangedBody();
        enoughDiskSpace();
        AppBackend.giveUserFields(gameDownload(apk.length));
        start();
        DownloadService service = DownloadService.getInstance();
        // A download thread with no writer is the download waiting to try again.
        assertTrue("broken, waiting", StartFlow.runUntil(() -> service.downloadThread != null
                && service.downloadThread.writer == null && gameApk().length() > 0, 30_000));

        FileServer.ignoreRange(true);
        FileServer.throttle(30_000);
        // GETs from before the restart are left out of the count below.
        int gets = FileServer.gets("game.apk");
        service.stopDownload();
        service.startDownload(FileServer.url("game.apk"));
        assertTrue("install prompt", StartFlow.runUntil(() -> installPrompt() != null, 30_000));
        assertArrayEquals(apk, Files.readAllBytes(gameApk().toPath()));
        // the length query and the transfer of the new download only
        assertEquals(gets + 2, FileServer.gets("game.apk"));
    }

    @Test
    public void pausedDownloadResumesFromTheReminder() throws Exception {
        byte[] apk = bytes(300_000);
        FileServer.put("game.apk", apk);
        FileServer.throttle(100_000);
        enoughDiskSpace();
        // the download guide reminds every minute
        JSONObject guide = new JSONObject();
        guide.put("isRemind", "1");
        guide.put("intervalTime", 1);
        guide.put("automaticDownload", "1");
        guide.put("downloadMsg", "Download the full game now");
        JSONObject fields = gameDownload(apk.length);
        fields.put("downloadInstallGuide", guide);
        AppBackend.giveUserFields(fields);
        AppBackend.givePlays(3, 3_600_000L);
        start();

        // The game has started (status 102) before the download is checked.
        assertTrue("status 102", StartFlow.runUntil(() -> MicroApp.instance.gameStarted, 20_000));
        assertTrue("download running", StartFlow.runUntil(() -> gameApk().isFile() && gameApk().length() > 0, 30_000));
        File file = gameApk();
        // the app goes to the background while the game plays: the next latency tick pauses the download
        controller.pause().stop();
        assertTrue("paused", StartFlow.runUntil(() -> DownloadService.getInstance().paused, 3_000));
        assertNull(DownloadService.getInstance().downloadThread);
        long pausedAt = file.length();
        assertTrue(pausedAt < apk.length);
        StartFlow.runUntil(() -> false, 1_000);
        assertEquals(pausedAt, file.length());

        // back in the foreground, the "download" reminder is clicked
        controller.start().resume();
        // This runs the reminder directly instead of waiting a minute of clock for it.
        activity.downloadRemindRunnable.run();
        // The result is not checked here. The click below needs the snackbar's action to be
        // showing.
        StartFlow.runUntil(() -> snackbarAction() != null, 2_000);
        snackbarAction().performClick();
        assertFalse(DownloadService.getInstance().paused);

        assertTrue("install prompt", StartFlow.runUntil(() -> installPrompt() != null && file.length() == apk.length, 30_000));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /**
     * Starts with a promoted game whose banner shows when the disk has no room for the game (no free space is
     * registered, so the game's download stops at the disk-space check).
     */
    private void startWithPromotion(byte[] promoted) throws Exception {
        // The game's package is served, but with no free space registered, its download stops at
        // the disk-space check, which shows the banner.
        FileServer.put("game.apk", bytes(100_000));
        FileServer.put("promote.apk", promoted);
        JSONObject promotion = new JSONObject();
        promotion.put("contentMainUrl", FileServer.url("promote.apk"));
        promotion.put("promotionName", "Promoted game");
        promotion.put("promotionPkgName", "com.example.promoted");
        promotion.put("notEnoughSpaceSwitch", "1");
        promotion.put("horizontalScreenBackgroundUrl", FileServer.url("promote.png"));
        JSONObject fields = gameDownload(100_000);
        fields.put("promotionMaterial", promotion);
        AppBackend.giveUserFields(fields);
        start();
        assertTrue("no-space banner", StartFlow.runUntil(() -> activity.noDiskView.getVisibility() == View.VISIBLE, 30_000));
    }

    private void start() throws Exception {
        controller = StartFlow.start();
        activity = (ZennoRioActivity) controller.get();
    }

    /** Where the game's APK downloads to (named after its URL, once the download has checked it). */
    private static File gameApk() {
        return new File(DownloadService.getInstance().getFilePath());
    }

    private static JSONObject gameDownload(long appSize) {
        JSONObject fields = new JSONObject();
        fields.put("downloadUrl1", FileServer.url("game.apk"));
        fields.put("downloadUrl2", FileServer.url("game.apk"));
        fields.put("appSize", appSize);
        return fields;
    }

    private static void enoughDiskSpace() {
        // The directory must have free space registered, or the game's download stops at the
        // disk-space check.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
    }

    private static byte[] bytes(int length) {
        byte[] bytes = new byte[length];
        // The seed is the length: the same length always gives the same bytes, and a different
        // length gives different bytes throughout.
        new Random(length).nextBytes(bytes);
        return bytes;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The "install the game" prompt of receiveDownloadProgress(100), when it shows. */
    private static CommonDialog installPrompt() {
        String title = RuntimeEnvironment.getApplication().getString(R.string.dialog_title_install);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // This matches the dialog's title field, not the text of its title view.
            if (dialog instanceof CommonDialog && dialog.isShowing() && title.equals(((CommonDialog) dialog).title)) {
                return (CommonDialog) dialog;
            }
        }
        return null;
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // It returns the first showing dialog of the type in the order the dialogs were shown.
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private View snackbarAction() {
        return activity.getWindow().getDecorView().findViewById(R.id.snackbar_action);
    }

    /** Whether the program has started an install of an APK (other started activities are skipped). */
    private static boolean installStarted() {
        Intent intent;
        // Reading the started activities removes them, so an install seen once is not seen again.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (APK_MIME.equals(intent.getType())) {
                return true;
            }
        }
        return false;
    }
}
