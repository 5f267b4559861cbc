package com.valtetor.cloud.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.netease.dwrgwd.gmc.R;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.ProtocolDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import standin.CloudGameServer;

/**
 * The program's start in Robolectric, shared by StartProgram and the tests: the stand-ins, the launcher activity as
 * the manifest declares it, the user agreement and the storage guide answered as a user allows them, and the main
 * looper run with real waits for the network threads.
 */
public final class StartFlow {

    /** Robolectric clock per step, and the real wait per step for the network threads. */
    private static final long STEP_MS = 100;
    /**
     * Each step advances the Robolectric clock by STEP_MS and then sleeps this long for real, so
     * work on other threads can post back to the main looper. A 30_000 ms budget costs at most 300
     * steps, or about 12 s of real time.
     */
    private static final long REAL_WAIT_MS = 40;

    private StartFlow() {
    }

    /**
     * Starts the stand-ins and the launcher activity, agrees to the user agreement of the first start and answers the
     * storage guide.
     */
    public static ActivityController<? extends Activity> start() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        // Runs what onCreate and onResume posted, so the agreement dialog is showing before it is
        // looked for.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog agreement = ShadowDialog.getLatestDialog();
        // The agreement shows only on a first start. On later starts the latest dialog is
        // something else or nothing, and nothing is clicked.
        if (agreement instanceof ProtocolDialog && agreement.isShowing()) {
            agreement.findViewById(R.id.tv_agree).performClick();
        }
        answerStorageGuide(controller.get());
        return controller;
    }

    /** Starts the stand-in server (the cloud-game service and the app's backend) and the launcher activity. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        CloudGameServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the lookup to this app's own launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The manifest must declare a launcher activity for this app, otherwise info is null.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // The activity gets the intent the system would give it, with its component set.
        launcher.setClassName(app, info.activityInfo.name);
        // The binds are registered before setup() runs onCreate, so a bindService made during the
        // start already finds its service.
        bindServices(app);
        return Robolectric.buildActivity(activityClass, launcher).setup();
    }

    /**
     * The services the manifest declares, created and bound as the system does on bindService.
     */
    private static void bindServices(Application app) throws Exception {
        for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<? extends Service> serviceClass = Class.forName(service.name).asSubclass(Service.class);
            // create() runs onCreate before onBind, in the order the system uses.
            Service created = Robolectric.buildService(serviceClass).create().get();
            Intent intent = new Intent(app, serviceClass);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), created.onBind(intent));
        }
    }

    /**
     * The one-time storage guide of the first start: confirmed, and the system grants what it asks for.
     */
    public static void answerStorageGuide(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        CommonDialog dialog = shownDialog();
        // The guide is recognised by its message text. Any other dialog, or none, is left
        // unanswered, so a later start passes through here unchanged.
        if (dialog == null || !activity.getString(R.string.dialog_title_read_permission).contentEquals(dialog.messageView.getText())) {
            return;
        }
        dialog.rightButton.performClick();
        // This reads the request the confirm button made.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric does not deliver a permission result on its own, so the activity gets it
        // here, with every permission granted.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
        // as the system's delivery of the result does, the activity may ask again
        org.robolectric.util.ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
    }

    /**
     * Runs the main looper until done holds, at most for budgetMs of Robolectric clock; true when done holds.
     */
    public static boolean runUntil(BooleanSupplier done, long budgetMs) throws InterruptedException {
        // The condition is checked before each step, so one that already holds costs no clock.
        for (long t = 0; t < budgetMs; t += STEP_MS) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            Thread.sleep(REAL_WAIT_MS);
        }
        // A last idle runs what the threads posted during the final sleep, before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /**
     * Runs the main looper until the app settles: activity (e.g. the amount it logged) unchanged for quietMs of
     * Robolectric clock, at most budgetMs; returns the clock time it ran.
     */
    public static long settle(LongSupplier activity, long quietMs, long budgetMs) throws InterruptedException {
        // The loop ends once quietMs has passed since the last change, or when the budget is
        // spent. With quietMs 3000 and a last change at t = 1200, it returns 4200. If nothing ever
        // changes, it returns quietMs. The result is always a multiple of STEP_MS.
        long seen = activity.getAsLong();
        long quietSince = 0;
        long t = 0;
        while (t < budgetMs && t - quietSince < quietMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            Thread.sleep(REAL_WAIT_MS);
            t += STEP_MS;
            if (activity.getAsLong() != seen) {
                seen = activity.getAsLong();
                quietSince = t;
            }
        }
        return t;
    }

    /** The player listener the app handed the SDK's video view, as the service calls it. */
    public static HmcpPlayerListener playerListener(HmcpVideoView videoView) {
        // This reads the field by name through reflection, so it follows the SDK's field name as
        // it stands.
        return org.robolectric.util.ReflectionHelpers.getField(videoView, "mListener");
    }

    /** The dialog on top, or null. */
    public static CommonDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts. A CommonDialog under a later dialog of another type gives
        // null.
        return dialog instanceof CommonDialog && dialog.isShowing() ? (CommonDialog) dialog : null;
    }
}
