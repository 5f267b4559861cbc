package mcg.game.app.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.netease.dwrgwd.gmc.R;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.StartFlow;
import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.LongTimeNoInputDialog;
import com.valtetor.cloud.game.widget.QueueDialog;
import com.valtetor.cloud.game.widget.ServerBusyDialog;
import com.valtetor.cloud.game.widget.UpdateDialog;
import com.valtetor.cloud.game.widget.UpdateFailDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;

import app.cloud.model.ZennoRioListener;
import app.game.model.userinfo.UserInfoStore;
import e.c.a.a.e_2;
import standin.AppBackend;
import standin.CloudGameServer;
import standin.FileServer;

/**
 * The dialogs of the game screen, reached from the program's start: the exit dialog, the continue guide of an installed
 * game, the retry dialog of a refused sign-in, the server-busy dialog, the queue, the network-lost countdown and its
 * end, the verify-fail dialog and the screens of its modes, the update-fail retry.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private ActivityController<?> controller;
    private ZennoRioActivity activity;

    /**
     * A fresh install on a device with its external storage mounted (the app's download dir is there): the static
     * caches of an earlier test in this JVM (preferences, user info) are emptied.
     */
    @Before
    public void setUp() {
        // The update test writes a leftover package into the app's download dir, which needs
        // mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SPUtils.getInstance().clear(true);
        UserInfoStore.instance.userInfo = null;
        UserInfoStore.instance.cachedDownloadUrl = null;
    }

    @After
    public void tearDown() {
        AppBackend.refuseSignIn(false);
        AppBackend.giveUserFields(new JSONObject());
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void backPressShowsTheExitDialogAndItsConfirmEndsTheActivity() throws Exception {
        AppBackend.givePlays(3, 3_600_000L);
        start();
        assertTrue("status 102", StartFlow.runUntil(() -> MicroApp.instance.gameStarted, 20_000));

        activity.onBackPressed();
        AppExitDialog exit = (AppExitDialog) shown();
        // the stand-in's game has no download URL: the exit / keep-playing state
        assertEquals(activity.getString(R.string.dialog_btn_exit), exit.leftButton.getText().toString());
        assertEquals(activity.getString(R.string.dialog_exit_btn_continue), exit.rightButton.getText().toString());
        // The right button keeps playing: only the dialog closes.
        exit.rightButton.performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        exit = (AppExitDialog) shown();
        // The left button exits, which finishes the activity.
        exit.leftButton.performClick();
        assertFalse(exit.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installedGameShowsTheContinueGuideAndItsContinueEntersTheGame() throws Exception {
        JSONObject fields = new JSONObject();
        fields.put("downloadAction", 1);
        // The same name as the package installed below, so the game counts as installed.
        fields.put("parserPkgName", "standin.fullgame");
        AppBackend.giveUserFields(fields);
        AppBackend.givePlays(3, 3_600_000L);
        PackageInfo game = new PackageInfo();
        game.packageName = "standin.fullgame";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // Installed in Robolectric's package manager, so the app's package lookups find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        start();

        assertTrue("guide", StartFlow.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AppContinueGameDialog, 20_000));
        AppContinueGameDialog guide = (AppContinueGameDialog) shown();
        assertEquals(activity.getString(R.string.dialog_title_continue_game_installed), guide.messageView.getText().toString());
        // After this first guide the stored count is 1.
        guide.leftButton.performClick();
        assertFalse(guide.isShowing());
        assertEquals(1, SPUtils.getInstance().getInt("sp_installed_show_guide_count", 0));
        assertTrue("status 102", StartFlow.runUntil(() -> MicroApp.instance.gameStarted, 20_000));
    }

    @Test
    public void serverBusyErrorShowsTheBusyDialog() throws Exception {
        ZennoRioListener listener = startPlaying();

        // The error code comes as a string; with this code the loading background shows again
        // behind the dialog.
        listener.HmcpPlayerStatusCallback("{\"status\":100,\"data\":{\"errorCode\":\"200211006\"}}");
        assertTrue(shown() instanceof ServerBusyDialog);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_loading_bg).getVisibility());
    }

    @Test
    public void retryDialogRetriesTheSignIn() throws Exception {
        AppBackend.refuseSignIn(true);
        start();
        // three retries a second apart, then the retry dialog
        String retryTitle = activity.getString(R.string.dialog_retry_title);
        assertTrue("retry dialog", StartFlow.runUntil(() -> StartFlow.shownDialog() != null
                && retryTitle.equals(StartFlow.shownDialog().messageView.getText().toString()), 20_000));
        // 1001 marks the refused sign-in, unlike the refused access key's 1002.
        assertEquals(1001, activity.presenter.lastErrorCode);

        // The backend must accept and give plays before the tap, else the retry fails again or
        // stops at the trial check.
        AppBackend.refuseSignIn(false);
        AppBackend.givePlays(3, 3_600_000L);
        CommonDialog retry = StartFlow.shownDialog();
        assertEquals(activity.getString(R.string.retry), retry.rightButton.getText().toString());
        retry.rightButton.performClick();
        assertFalse(retry.isShowing());
        assertTrue("signed in and playing", StartFlow.runUntil(() -> MicroApp.instance.gameStarted, 20_000));
    }

    @Test
    public void queueStatusShowsTheQueuePosition() throws Exception {
        start();
        // No plays are given, so the start ends on the no-time dialog; the player listener is
        // taken after that.
        assertTrue("signed in", StartFlow.runUntil(() -> title(R.string.dialog_title_force_download_no_time), 20_000));
        ZennoRioListener listener = (ZennoRioListener) StartFlow.playerListener(activity.videoView);

        // the service's queue status: the position is the index of the entry with priority 0
        listener.HmcpPlayerStatusCallback("{\"status\":13,\"data\":{\"message\":\"\",\"queues\":"
                + "[{\"index\":3,\"priorities\":[0]},{\"index\":9,\"priorities\":[1]}]}}");
        // Position 3 comes from the first entry; index 9 is skipped, its priority being 1.
        QueueDialog queue = (QueueDialog) shown();
        // the stand-in's game has no download URL: the text without download, and the exit button
        assertEquals(activity.getString(R.string.queue_content_not_download, 3), queue.contentText.getText().toString());
        assertEquals(View.VISIBLE, queue.findViewById(R.id.tv_exit).getVisibility());

        // with an empty queue list the position is the number in the message
        listener.HmcpPlayerStatusCallback("{\"status\":13,\"data\":{\"message\":\"12 ahead\",\"queues\":[]}}");
        // Each queue status replaces the dialog, so the new one is fetched again.
        assertFalse(queue.isShowing());
        queue = (QueueDialog) shown();
        // "12 ahead" gives 12.
        assertEquals(activity.getString(R.string.queue_content_not_download, 12), queue.contentText.getText().toString());
    }

    @Test
    public void networkLostShowsTheCountdownAndItsExitLeadsToTheBackScreen() throws Exception {
        ZennoRioListener listener = startPlaying();

        // the service's status 6: the network is lost, a 60 s countdown runs
        listener.HmcpPlayerStatusCallback("{\"status\":6}");
        AppNetUnavailableDialog lost = (AppNetUnavailableDialog) shown();
        // Advances the main looper's clock without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the seconds left, whole seconds rounded down
        String left = lost.progressText.getText().toString();
        // About 57 000 ms are left after 3 s; rounding down gives 57, or 56 if the tick fell a
        // moment short.
        assertTrue(left, left.matches("5[67]s"));

        // Confirm closes the countdown and brings up the back screen.
        lost.findViewById(R.id.tv_confirm).performClick();
        assertFalse(lost.isShowing());
        assertTrue(title(R.string.dialog_title_find_not_server));
        CommonDialog back = StartFlow.shownDialog();
        assertEquals(activity.getString(R.string.back_main), back.rightButton.getText().toString());
        // back_main finishes the activity.
        back.rightButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkLostPastTheCountdownEndsThePlayOnTheBackScreen() throws Exception {
        ZennoRioListener listener = startPlaying();
        // A record must exist first, or its closing to 0 below proves nothing.
        assertTrue("play record", StartFlow.runUntil(() -> activity.presenter.gameHistoryRepo.gameHistoryId > 0, 5_000));

        // the network comes back inside the countdown (the stream's first frame again): the dialog only closes
        listener.HmcpPlayerStatusCallback("{\"status\":6}");
        Dialog lost = shown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        listener.HmcpPlayerStatusCallback("{\"status\":102}");
        // 10 s plus these 60 s pass the 60 s mark, so a countdown still running would have ended
        // by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(lost.isShowing());
        assertFalse(title(R.string.dialog_title_find_not_server));

        // lost for longer than the countdown: the play ends on the back screen and its record is closed
        listener.HmcpPlayerStatusCallback("{\"status\":6}");
        lost = shown();
        // 61 s, one past the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(lost.isShowing());
        assertTrue(title(R.string.dialog_title_find_not_server));
        // An id of 0 means the record is closed.
        assertTrue("play record closed", StartFlow.runUntil(() -> activity.presenter.gameHistoryRepo.gameHistoryId == 0, 5_000));
    }

    @Test
    public void interruptedGameShowsTheLongIdleDialogAndItsConfirmLoadsAgain() throws Exception {
        ZennoRioListener listener = startPlaying();

        // the service's status 11: the game was stopped for lack of input
        listener.HmcpPlayerStatusCallback("{\"status\":11}");
        LongTimeNoInputDialog idle = (LongTimeNoInputDialog) shown();
        // The presenter holds the play as interrupted.
        assertTrue(activity.presenter.interrupted);

        idle.findViewById(R.id.tv_confirm).performClick();
        assertFalse(idle.isShowing());
        // the loading screen while the play starts again
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_loading).getVisibility());
    }

    @Test
    public void verifyFailRetryShowsTheScreenOfEachMode() throws Exception {
        // no plays: the trial check ends the start on the failed screen
        start();
        assertTrue("failed screen", StartFlow.runUntil(() -> title(R.string.dialog_title_force_download_no_time), 20_000));

        // Each call resets the retry count, so every mode gets its dialog.
        assertEquals(R.string.dialog_title_force_download_no_time, retryVerifyFail(1));
        assertEquals(R.string.dialog_title_game_defend, retryVerifyFail(2));
        assertEquals(R.string.dialog_title_find_not_server, retryVerifyFail(3));
        // Mode 4 shows no titled screen but the exit dialog.
        assertEquals(0, retryVerifyFail(4));
        assertTrue(shown() instanceof AppExitDialog);
        assertEquals(R.string.dialog_title_general, retryVerifyFail(5));
        // The general screen's text carries 0.
        assertEquals(activity.getString(R.string.dialog_desc_general, 0), StartFlow.shownDialog().messageView.getText().toString());
        // 6 goes on entering the game, which meets the trial check again
        assertEquals(R.string.dialog_title_force_download_no_time, retryVerifyFail(6));

        // past the allowed retries (the stand-in's user allows none more) no verify-fail dialog shows
        assertEquals(1, SPUtils.getInstance().getInt("sp_downloaded_verify_fail_retry_count", 0));
        // The count is 1 from the last retry, so this post is past the allowed retries.
        e_2.b_2.a.a("verify_fail", 3);
        // Instead the apk is marked as finally verified and the no-time dialog stays.
        assertFalse(shown() instanceof AppVerifyFailDialog);
        assertTrue(SPUtils.getInstance().getBoolean("sp_apk_is_final_verify", false));
        assertTrue(title(R.string.dialog_title_force_download_no_time));
    }

    @Test
    public void updateFailRetryDownloadsTheUpdateAgain() throws Exception {
        CloudGameServer.start();
        byte[] apk = "update package 2.0".getBytes("UTF-8");
        JSONObject update = new JSONObject();
        update.put("versionName", "2.0");
        update.put("url", FileServer.url("update-2.0.apk"));
        // The expected MD5 of the exact bytes served, so the download's check passes once the host
        // has them.
        update.put("md5", md5(apk));
        JSONObject fields = new JSONObject();
        fields.put("versionUpdate", update);
        AppBackend.giveUserFields(fields);
        AppBackend.givePlays(3, 3_600_000L);
        // the update host does not have the package yet: it answers 404, and the download fails
        start();
        Dialog failed = updateFailed(R.string.update_error);

        // the host has it now, but a larger package of that name is left in the folder: the host refuses the range
        // (416), and the download fails again
        FileServer.put("update-2.0.apk", apk);
        // The local name uses an underscore. The package is 18 bytes, the leftover 36, so a resume
        // from byte 36 lies past the end.
        Files.write(new File(PathUtils.getExternalAppDownloadPath(), "update_2.0.apk").toPath(), new byte[apk.length * 2]);
        failed.findViewById(R.id.tv_confirm).performClick();
        assertFalse(failed.isShowing());
        failed = updateFailed(R.string.update_error);

        // Nothing changes before this third try; the test expects it to download and verify.
        failed.findViewById(R.id.tv_confirm).performClick();
        UpdateDialog updating = (UpdateDialog) shown();
        String done = activity.getString(R.string.text_click_install);
        assertTrue("downloaded and verified", StartFlow.runUntil(
                () -> done.equals(updating.progressText.getText().toString()), 20_000));
        // A finished download shows full progress.
        assertEquals(100, updating.progressBar.getProgress());
    }

    /** Waits for the update's fail dialog, which shows that title. */
    private Dialog updateFailed(int title) throws Exception {
        assertTrue("update failed", StartFlow.runUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateFailDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20_000));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(title), ((TextView) failed.findViewById(R.id.tv_title)).getText().toString());
        return failed;
    }

    /** Posts verify_fail(mode) as the download does, taps retry; the title id of the screen then shown (0 if none). */
    private int retryVerifyFail(int mode) {
        // Reset to 0 so this post counts as the first retry and the dialog shows; it then reads 1.
        SPUtils.getInstance().put("sp_downloaded_verify_fail_retry_count", 0);
        e_2.b_2.a.a("verify_fail", mode);
        AppVerifyFailDialog verifyFail = (AppVerifyFailDialog) shown();
        assertEquals(1, SPUtils.getInstance().getInt("sp_downloaded_verify_fail_retry_count", 0));
        // verifyFailing is set while the dialog shows and cleared by the retry.
        assertTrue(activity.verifyFailing);
        verifyFail.findViewById(R.id.tv_retry).performClick();
        assertFalse(verifyFail.isShowing());
        assertFalse(activity.verifyFailing);
        // The first of these titles that matches is returned; any other screen gives 0.
        for (int id : new int[]{R.string.dialog_title_force_download_no_time, R.string.dialog_title_game_defend,
                R.string.dialog_title_find_not_server, R.string.dialog_title_general}) {
            if (title(id)) {
                return id;
            }
        }
        return 0;
    }

    /**
     * Lowercase hex, two digits per byte: 0x0a gives 0a and -1 gives ff; 32 characters in all.
     */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A user with plays started up to the first frame; the player listener of the activity's video view. */
    private ZennoRioListener startPlaying() throws Exception {
        AppBackend.givePlays(3, 3_600_000L);
        start();
        assertTrue("status 102", StartFlow.runUntil(() -> MicroApp.instance.gameStarted, 20_000));
        return (ZennoRioListener) StartFlow.playerListener(activity.videoView);
    }

    private void start() throws Exception {
        controller = StartFlow.start();
        activity = (ZennoRioActivity) controller.get();
    }

    /**
     * Fails the test unless the latest dialog exists and is showing.
     */
    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private boolean title(int id) {
        CommonDialog dialog = StartFlow.shownDialog();
        // No common dialog showing counts as a different title.
        if (dialog == null) {
            return false;
        }
        TextView title = dialog.titleView;
        return activity.getString(id).equals(title.getText().toString());
    }
}
