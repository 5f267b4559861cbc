package mcg.game.app.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.netease.dwrgwd.gmc.R;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.StartFlow;
import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.QueueDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.cloud.model.ZennoRioListener;
import e.c.a.a.e_2;
import e.c.a.a.p;
import standin.AppBackend;

/**
 * The dialogs of the game screen, reached from the program's start: the exit dialog, the retry dialog of a refused
 * sign-in, the queue, the verify-fail dialog and the screens of its modes.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private ActivityController<?> controller;
    private ZennoRioActivity activity;

    @After
    public void tearDown() {
        AppBackend.refuseSignIn(false);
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
        exit.rightButton.performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        exit = (AppExitDialog) shown();
        exit.leftButton.performClick();
        assertFalse(exit.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retryDialogRetriesTheSignIn() throws Exception {
        AppBackend.refuseSignIn(true);
        start();
        // three retries a second apart, then the retry dialog
        String retryTitle = activity.getString(R.string.dialog_retry_title);
        assertTrue("retry dialog", StartFlow.runUntil(() -> StartFlow.shownDialog() != null
                && retryTitle.equals(StartFlow.shownDialog().messageView.getText().toString()), 20_000));
        assertEquals(1001, activity.presenter.lastErrorCode);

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
        ZennoRioListener listener = (ZennoRioListener) field(activity.videoView, "mListener");

        // the service's queue status: the position is the index of the entry with priority 0
        listener.HmcpPlayerStatusCallback("{\"status\":13,\"data\":{\"message\":\"\",\"queues\":"
                + "[{\"index\":3,\"priorities\":[0]},{\"index\":9,\"priorities\":[1]}]}}");
        QueueDialog queue = (QueueDialog) shown();
        assertEquals(activity.getString(R.string.queue_content, 3), queue.contentText.getText().toString());

        // with an empty queue list the position is the number in the message
        listener.HmcpPlayerStatusCallback("{\"status\":13,\"data\":{\"message\":\"12 ahead\",\"queues\":[]}}");
        assertFalse(queue.isShowing());
        queue = (QueueDialog) shown();
        assertEquals(activity.getString(R.string.queue_content, 12), queue.contentText.getText().toString());
    }

    @Test
    public void verifyFailRetryShowsTheScreenOfEachMode() throws Exception {
        // no plays: the trial check ends the start on the failed screen
        start();
        assertTrue("failed screen", StartFlow.runUntil(() -> title(R.string.dialog_title_force_download_no_time), 20_000));

        assertEquals(R.string.dialog_title_force_download_no_time, retryVerifyFail(1));
        assertEquals(R.string.dialog_title_game_defend, retryVerifyFail(2));
        assertEquals(R.string.dialog_title_find_not_server, retryVerifyFail(3));
        assertEquals(0, retryVerifyFail(4));
        assertTrue(shown() instanceof AppExitDialog);
        assertEquals(R.string.dialog_title_general, retryVerifyFail(5));
        assertEquals(activity.getString(R.string.dialog_desc_general, 0), StartFlow.shownDialog().messageView.getText().toString());
        // 6 goes on entering the game, which meets the trial check again
        assertEquals(R.string.dialog_title_force_download_no_time, retryVerifyFail(6));

        // past the allowed retries (the stand-in's user allows none more) no verify-fail dialog shows
        assertEquals(1, p.a().a("sp_downloaded_verify_fail_retry_count", 0));
        e_2.b_2.a.a("verify_fail", 3);
        assertFalse(shown() instanceof AppVerifyFailDialog);
        assertTrue(p.a().a("sp_apk_is_final_verify", false));
        assertTrue(title(R.string.dialog_title_force_download_no_time));
    }

    /** Posts verify_fail(mode) as the download does, taps retry; the title id of the screen then shown (0 if none). */
    private int retryVerifyFail(int mode) {
        p.a().b("sp_downloaded_verify_fail_retry_count", 0);
        e_2.b_2.a.a("verify_fail", mode);
        AppVerifyFailDialog verifyFail = (AppVerifyFailDialog) shown();
        assertEquals(1, p.a().a("sp_downloaded_verify_fail_retry_count", 0));
        assertTrue(activity.verifyFailing);
        verifyFail.findViewById(R.id.tv_retry).performClick();
        assertFalse(verifyFail.isShowing());
        assertFalse(activity.verifyFailing);
        for (int id : new int[]{R.string.dialog_title_force_download_no_time, R.string.dialog_title_game_defend,
                R.string.dialog_title_find_not_server, R.string.dialog_title_general}) {
            if (title(id)) {
                return id;
            }
        }
        return 0;
    }

    private void start() throws Exception {
        controller = StartFlow.start();
        activity = (ZennoRioActivity) controller.get();
    }

    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private boolean title(int id) {
        CommonDialog dialog = StartFlow.shownDialog();
        if (dialog == null) {
            return false;
        }
        TextView title = dialog.titleView;
        return activity.getString(id).equals(title.getText().toString());
    }

    private static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
