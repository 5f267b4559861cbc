package com.valtetor.cloud.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.netease.dwrgwd.gmc.R;
import com.privilin.hmcp.HmcpManager;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.StartFlow;
import com.valtetor.cloud.game.widget.CommonDialog;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import e.f.a.a.i.notch.FtNotchScreen;
import e.f.a.a.i.notch.OppoNotchScreen;
import standin.AppBackend;

/**
 * The start of the program against the stand-ins: the user agreement, sign-in, the trial check, the SaaS init and the first frame.
 */
@RunWith(RobolectricTestRunner.class)
public class ZennoRioActivityTest {

    /**
     * JUnit makes a new test instance per method, so this stays null in a test that never calls
     * start() or launch(), such as the notch test.
     */
    private ActivityController<?> controller;

    @After
    public void tearDown() {
        AppBackend.refuseSignIn(false);
        AppBackend.giveUserFields(new JSONObject());
        // Runs the lifecycle to destroy in order, so the activity's pause and stop work runs
        // before it is torn down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private ZennoRioActivity start() throws Exception {
        // Stored before the cast, so tearDown still destroys the activity if the cast or a later
        // assertion fails.
        controller = StartFlow.start();
        return (ZennoRioActivity) controller.get();
    }

    @Test
    public void userWithPlaysReachesFirstFrame() throws Exception {
        // Plays are given so the trial check lets the start go on to the SaaS init.
        AppBackend.givePlays(3, 3_600_000L);
        ZennoRioActivity activity = start();

        // Polls for at most 20_000; the message names status 102, the player status that sets
        // gameStarted.
        assertTrue("status 102", StartFlow.runUntil(() -> MicroApp.instance.gameStarted, 20_000));
        assertFalse(activity.presenter.baseModel.startPending);
        // The cloud id the app kept must be the one the SDK holds, so both sides refer to the same
        // session.
        assertEquals(HmcpManager.getInstance().getCloudId(), MicroApp.instance.cid);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_loading_bg).getVisibility());
    }

    @Test
    public void userWithNoPlaysLeftExits() throws Exception {
        // No plays are given in this test, so the trial check stops the start on the no-time
        // dialog.
        ZennoRioActivity activity = start();

        assertTrue(StartFlow.runUntil(() -> StartFlow.shownDialog() != null, 20_000));
        CommonDialog dialog = StartFlow.shownDialog();
        assertEquals(activity.getString(R.string.dialog_title_force_download_no_time), dialog.titleView.getText().toString());
        // The condition is never true, so this just runs queued work for the whole 3_000 to show
        // that no game starts late.
        StartFlow.runUntil(() -> false, 3_000);
        assertFalse(MicroApp.instance.gameStarted);
        // An empty cloud id shows that no SaaS session was made.
        assertEquals("", HmcpManager.getInstance().getCloudId());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
    }

    @Test
    public void refusedAccessKeyShowsRetryDialog() throws Exception {
        AppBackend.givePlays(3, 3_600_000L);
        JSONObject user = new JSONObject();
        user.put("bid", "refused-bid");
        AppBackend.giveUserFields(user);
        ZennoRioActivity activity = start();

        assertTrue(StartFlow.runUntil(() -> StartFlow.shownDialog() != null, 20_000));
        assertEquals(activity.getString(R.string.dialog_retry_title), StartFlow.shownDialog().messageView.getText().toString());
        assertEquals(1002, activity.presenter.lastErrorCode);
    }

    @Test
    public void userAgreementHoldsTheStartUntilAgreed() throws Exception {
        // Clearing with true commits at once, so the accepted agreement is forgotten; launch() is
        // used instead of start() so that the agreement is shown.
        SPUtils.getInstance().clear(true);
        controller = StartFlow.launch();
        ZennoRioActivity activity = (ZennoRioActivity) controller.get();

        StartFlow.runUntil(() -> false, 2_000);
        assertTrue(activity.protocolDialog.isShowing());
        // Only the agreement dialog may be up: nothing else of the start runs before it is
        // accepted.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        activity.protocolDialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(activity.protocolDialog.isShowing());
        // the start goes on: the storage guide of the first start
        assertEquals(activity.getString(R.string.dialog_title_read_permission),
                StartFlow.shownDialog().messageView.getText().toString());

        // the permission request is interrupted (the system delivers no results): the game flow starts all the same,
        // up to the trial check
        StartFlow.shownDialog().rightButton.performClick();
        activity.onRequestPermissionsResult(4371, new String[0], new int[0]);
        // The start reaches the trial check, and with no plays given it ends on the no-time title.
        assertTrue(StartFlow.runUntil(() -> StartFlow.shownDialog() != null && activity.getString(
                R.string.dialog_title_force_download_no_time).equals(StartFlow.shownDialog().titleView.getText().toString()), 20_000));
    }

    /**
     * Notch screens of Android 8 keep the content beside the notch: the left inset in landscape, the top inset in
     * portrait (OPPO's notch size comes from a system property).
     */
    @Test
    public void notchScreensInsetTheContentBesideTheNotch() {
        // A plain Activity is enough; it is not kept in controller, so tearDown leaves it alone.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        new FtNotchScreen().applyNotchInset(activity);
        // The expected left inset is 100 scaled by the screen density and cut to an int: a density
        // of 1.5 gives 150.
        assertEquals((int) (activity.getResources().getDisplayMetrics().density * 100), decor.getPaddingLeft());

        // The value holds two points, 378,0 and 702,80; the expected top inset of 80 is the y of
        // the second one, taken as is without density scaling.
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "378,0:702,80");
        // Portrait, so the notch inset goes to the top padding rather than the left.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        new OppoNotchScreen().applyNotchInset(activity);
        assertEquals(80, decor.getPaddingTop());
    }
}
