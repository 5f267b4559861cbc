package com.valtetor.cloud.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.dwrgwd.gmc.R;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.business.RecordHelper;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.StartFlow;
import com.valtetor.cloud.game.widget.CommonLoadingDialog;
import com.valtetor.cloud.game.widget.InfoPopUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mcg.game.app.core.util.DialogHolder;
import standin.AppBackend;
import standin.CloudGameServer;

/**
 * The in-game features of the running ZennoRioActivity, started as the program starts (a user with plays, up to the
 * first frame): the game's messages come from the service stand-in over the session's sockets through the real
 * HmcpVideoView, and the stand-in records what the program sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class InGameFeaturesTest {

    private ActivityController<?> controller;
    private ZennoRioActivity activity;
    private String cid;

    @Before
    public void setUp() throws Exception {
        AppBackend.givePlays(3, 3_600_000L);
        // the latency samples of the 2011 report are kept
        com.alibaba.fastjson.JSONObject reportLog = new com.alibaba.fastjson.JSONObject();
        reportLog.put("reportLogIsOpen", 1);
        AppBackend.giveUserFields(reportLog);
        controller = StartFlow.start();
        activity = (ZennoRioActivity) controller.get();
        assertTrue("status 102", StartFlow.runUntil(() -> MicroApp.instance.gameStarted, 20_000));
        // The cloud id is only read once the game has started. Every socket call below is keyed by
        // it.
        cid = HmcpManager.getInstance().getCloudId();
        // Waiting for the screen socket ensures gameSendsOnScreen has a client to reach.
        assertTrue(StartFlow.runUntil(() -> CloudGameServer.socketOpened("/ws/screen?cid=" + cid), 5_000));
    }

    @After
    public void tearDown() {
        // The server's link settings are reset, so the next test starts with prompt heartbeats and
        // no lost frames.
        CloudGameServer.delayHeartbeat(0);
        CloudGameServer.skipFrameNumbers(0);
        // The pop is one shared instance across tests, so its window is dismissed and dropped
        // here.
        InfoPopUtils pop = InfoPopUtils.Holder.INSTANCE;
        if (pop.popupWindow != null) {
            pop.popupWindow.dismiss();
            pop.popupWindow = null;
        }
        // controller is null if setUp failed before StartFlow.start.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void payMessageWithTheUnpaidBillingStandInSendsTheGameResult12() throws Exception {
        gameSends("{\"payInfo\":{\"m\":\"payAli\",\"order\":\"order-1\"}}");

        JSONObject payInfo = awaitPayAnswer().getJSONObject("payInfo");
        assertEquals("payAli", payInfo.getString("m"));
        // the stand-in answers 6001 (not paid), which the code maps to 12
        assertEquals(12, payInfo.getInt("result"));
    }

    @Test
    public void h5PayPageReturnsItsResultToTheGame() throws Exception {
        gameSends("{\"payInfo\":{\"m\":\"payH5\",\"url\":\"http://127.0.0.1:1/pay\"}}");

        // The page is started later on the looper, so this polls for it.
        assertTrue(StartFlow.runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5_000));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayH5Activity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(20480, started.requestCode);
        PayH5Activity page = Robolectric.buildActivity(PayH5Activity.class, started.intent).setup().get();
        page.findViewById(R.id.btn_finish).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // The page's result is handed back to the game activity as the system would.
        shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        JSONObject payInfo = awaitPayAnswer().getJSONObject("payInfo");
        assertEquals("payH5", payInfo.getString("m"));
        assertEquals(10, payInfo.getInt("result"));
    }

    @Test
    public void screenshotIsSavedAndTheShareTargetRuns() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The share scene is sent before the screenshot, so the saved picture goes to the share
        // target.
        gameSendsOnScreen("{\"type\":\"weixin_share\",\"data\":{\"scene\":\"friend\"}}");
        gameSendsOnScreen("{\"type\":\"screen_cap\",\"image_name\":\"shot.png\"}");

        // the SDK downloads the picture from the instance and saves it in the app's pictures folder
        String saved = activity.getString(R.string.toast_download_pic_success);
        assertTrue(StartFlow.runUntil(() -> saved.equals(toastText()), 5_000));
        File picture = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shot.png");
        // 0x89 is the first byte of the PNG signature.
        assertEquals((byte) 0x89, Files.readAllBytes(picture.toPath())[0]);
        // the share target scans the saved picture (the scan result goes on to the chat app) and is used once
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picture.getAbsolutePath()));
        // The scene is cleared after one use.
        assertNull(activity.presenter.baseModel.scene);
    }

    @Test
    public void pictureOfAWrongSizeIsRefusedWithItsToast() throws Exception {
        ShadowActivity.IntentForResult pick = openGallery();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // the gallery answers a png of 6 MB (more than 5 MB)
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        Intent picked = new Intent().setData(Uri.parse("content://" + Gallery.AUTHORITY + "/big.png"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        assertEquals(activity.getString(R.string.toast_upload_pic_fail), toastText());
        // A refused picture leaves no upload pending.
        assertNull(activity.pendingUpload);

        // a gallery that answers no cursor, no row, or no file path for the picture: refused the same way
        for (String answer : new String[]{"/no-cursor", "/no-row", "/no-path"}) {
            // Reset so the previous case's toast cannot satisfy the check.
            ShadowToast.reset();
            shadowOf(activity).receiveResult(openGallery().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://" + Gallery.AUTHORITY + answer)));
            // The answer is the assertion message, so a failure names its case.
            assertEquals(answer, activity.getString(R.string.toast_upload_pic_fail), toastText());
            assertNull(activity.pendingUpload);
        }
    }

    @Test
    public void pictureUploadsUnderTheLoadingDialogWhenTheGameIsBack() throws Exception {
        ShadowActivity.IntentForResult pick = openGallery();

        // the gallery covers the game and answers a png of 2 KB
        controller.pause().stop();
        File picture = new File(activity.getCacheDir(), "small.png");
        // 2048 bytes is under the limit. The gallery only reads the path and length, not the
        // contents.
        Files.write(picture.toPath(), new byte[2048]);
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + Gallery.AUTHORITY + picture.getPath())));
        controller.restart().start().resume();

        assertTrue("loading dialog", StartFlow.runUntil(() -> DialogHolder.dialog instanceof CommonLoadingDialog, 20_000));
        CommonLoadingDialog loading = (CommonLoadingDialog) DialogHolder.dialog;
        assertEquals(activity.getString(R.string.dialog_upload_msg), loading.messageView.getText().toString());
        assertTrue("uploaded", StartFlow.runUntil(
                () -> CloudGameServer.received("/ws/screen", cid).stream().anyMatch(text -> text.contains("small.png")), 10_000));
        assertTrue("closed when uploaded", StartFlow.runUntil(() -> !loading.isShowing(), 5_000));
    }

    @Test
    public void gameMicrophoneRequestAsksThePermissionAndRecordsOnGrant() throws Exception {
        // Recording is denied first, so the game's request leads to the explanation dialog.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // the instance's record commands "prepare" and "start" while the app may not record
        gameSendsOnScreen("{\"cmd\":0}");
        gameSendsOnScreen("{\"cmd\":1,\"parm\":\"16000\"}");
        assertTrue(StartFlow.runUntil(() -> StartFlow.shownDialog() != null, 5_000));
        assertEquals(activity.getString(R.string.dialog_title_recode_audio_permission),
                StartFlow.shownDialog().messageView.getText().toString());
        // tv_right confirms the dialog, as in openGallery.
        StartFlow.shownDialog().findViewById(R.id.tv_right).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4369, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // a microphone that gives a chunk each 20 ms, as a real one blocks until it has one
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        // The same request code is passed back, so the activity matches the result to its request.
        activity.onRequestPermissionsResult(4369, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // the instance receives the recorded sound
        assertTrue(StartFlow.runUntil(() -> CloudGameServer.received("/ws/screen", cid).stream()
                .anyMatch(text -> text.startsWith("binary:")), 5_000));
        // Recording is stopped and the source cleared, so neither the recorder thread nor the
        // static source carries into later tests.
        RecordHelper.getsInstance().stop();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void qualitySwitchFromTheInfoPopChangesTheResolution() throws Exception {
        // the pop lists the service's resolutions
        activity.loadingView.performClick();
        InfoPopUtils pop = InfoPopUtils.Holder.INSTANCE;
        assertTrue(pop.popupWindow.isShowing());
        // The tags are the resolution ids, and "1" is selected at the start.
        View hd = pop.popupWindow.getContentView().findViewWithTag("1");
        View sd = pop.popupWindow.getContentView().findViewWithTag("2");
        assertTrue(hd.isSelected());

        // the SDK asks the service for the switch and reports its start; a second tap meanwhile sends nothing
        sd.performClick();
        sd.performClick();
        String starting = activity.getString(R.string.toast_change_quality_start);
        // (the result's toast may follow it within the same step of the looper)
        assertTrue(StartFlow.runUntil(() -> toastShown(starting), 5_000));
        // the SDK plays the new stream and reports the switch's result on its first frame
        String success = activity.getString(R.string.toast_change_quality_success);
        assertTrue(StartFlow.runUntil(() -> success.equals(toastText()), 10_000));
        // The condition never holds, so this just runs the looper for 2 s, which lets a late start
        // toast from the second tap show up before the count.
        StartFlow.runUntil(() -> false, 2_000);
        // Exactly one start toast shows that the second tap during the switch sent nothing.
        assertEquals(1, toastCount(starting));
        assertTrue(sd.isSelected());
        assertFalse(hd.isSelected());
        assertEquals("2", pop.selectedResolutionId);
    }

    @Test
    public void networkOverlayShowsTheMeasuredFigures() throws Exception {
        // the info pop's network toggle on
        activity.loadingView.performClick();
        InfoPopUtils.Holder.INSTANCE.popupWindow.getContentView().findViewById(R.id.tv_open).performClick();
        // the local link's heartbeat round trip and the stand-in's frames
        assertTrue("measured", StartFlow.runUntil(() -> activity.netInfoLayout.getVisibility() == View.VISIBLE
                && figure(activity.fpsText) > 0 && figure(activity.downloadSpeedText) > 0
                && activity.latencyText.getCurrentTextColor() == Color.WHITE && figure(activity.latencyText) < 80, 15_000));
        // Frames per second within 3 of the rate the server sends.
        assertEquals(CloudGameServer.FRAME_RATE, figure(activity.fpsText), 3);
        // Each frame counts as 8 bytes plus FRAME_PAYLOAD. If FRAME_RATE were 30 and FRAME_PAYLOAD
        // 1016, this gives 30 * 1024 / 1024.0 = 30.0 KB/s, and the check below accepts 24 to 36, a
        // fifth either way.
        double kilobytesPerSecond = CloudGameServer.FRAME_RATE * (8 + CloudGameServer.FRAME_PAYLOAD) / 1024.0;
        assertEquals(kilobytesPerSecond, figure(activity.downloadSpeedText), kilobytesPerSecond / 5);
        assertEquals(activity.getString(R.string.info_lost_rate, "0%"), activity.lostRateText.getText().toString());

        // a slow link (heartbeats answered 200 ms later) and every 10th frame lost
        CloudGameServer.delayHeartbeat(200);
        CloudGameServer.skipFrameNumbers(10);
        // Heartbeats answered 200 ms late push the latency to at least 200. Losing every 10th
        // frame is about 10%, so "> 2" leaves a margin.
        assertTrue("slow link", StartFlow.runUntil(() -> figure(activity.latencyText) >= 200
                && figure(activity.lostRateText) > 2, 15_000));
        assertEquals(Color.parseColor("#FF2424"), activity.latencyText.getCurrentTextColor());
        assertEquals(Color.parseColor("#FF2424"), activity.lostRateText.getCurrentTextColor());
        // The latency samples are kept because setUp turned reportLogIsOpen on.
        assertTrue(activity.presenter.model.latencies.items.stream().anyMatch(latency -> latency >= 200));
    }

    /** The game sends a message to the app: on the access socket, type 1 with ack 0 (not an answer). */
    private void gameSends(String payload) throws Exception {
        String message = new JSONObject().put("type", 1).put("ack", 0).put("payload", payload).toString();
        // Exactly one client, the program, is on the access socket.
        assertEquals(1, CloudGameServer.sendToGameClient("/ws/access", cid, message));
    }

    /** The game asks for a picture and the upload notice is confirmed: the gallery's request. */
    private ShadowActivity.IntentForResult openGallery() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        gameSendsOnScreen("{\"type\":\"open_camera\"}");
        assertTrue(StartFlow.runUntil(() -> StartFlow.shownDialog() != null, 5_000));
        StartFlow.shownDialog().findViewById(R.id.tv_right).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        return pick;
    }

    /** The game's instance sends on its ws server socket (also the transfer socket, which ignores it). */
    private void gameSendsOnScreen(String message) {
        // More than one client may receive this, since the transfer socket also listens.
        assertTrue(CloudGameServer.sendToGameClient("/ws/screen", cid, message) > 0);
    }

    /** The message the program sent the game with the pay result (inside the access socket's envelope). */
    private JSONObject awaitPayAnswer() throws Exception {
        // Only the first pay message the program sent counts.
        Supplier<String> sent = () -> CloudGameServer.received("/ws/access", cid).stream()
                .filter(text -> text.contains("payInfo")).findFirst().orElse(null);
        assertTrue("no pay message sent to the game", StartFlow.runUntil(() -> sent.get() != null, 5_000));
        // Two levels of unwrapping: the envelope's payload is JSON text, and its "message" is JSON
        // text again.
        JSONObject payload = new JSONObject(new JSONObject(sent.get()).getString("payload"));
        return new JSONObject(payload.getString("message"));
    }

    /** A gallery answering the picture at the URI's path, or else a png of 6 MB; /no-cursor, /no-row and /no-path answer
     * no cursor, no row and a row with no file path. */
    public static class Gallery extends ContentProvider {
        static final String AUTHORITY = "standin.gallery";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if ("/no-cursor".equals(uri.getPath())) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE});
            File file = new File(uri.getPath());
            if ("/no-path".equals(uri.getPath())) {
                // The size is small, so only the missing path can cause the refusal.
                cursor.addRow(new Object[]{null, 2048L});
            } else if (!"/no-row".equals(uri.getPath())) {
                // A path naming an existing file answers that file's path and length. Any other
                // path answers a 6 MB row (6 * 1024 * 1024 = 6,291,456 bytes).
                cursor.addRow(file.isFile() ? new Object[]{file.getPath(), file.length()} : new Object[]{"/sdcard/DCIM/big.png", 6L * 1024 * 1024});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The text of the last toast (a plain one, or one with a custom view holding a TextView); null if none. */
    /** The number a text of the overlay shows. */
    private static double figure(TextView text) {
        // Takes the first number in the text, decimals kept, so "45.5 ms" gives 45.5. It returns
        // -1 when there is none, which keeps every "> 0" check false until the figure shows.
        Matcher number = Pattern.compile("\\d+(\\.\\d+)?").matcher(text.getText());
        return number.find() ? Double.parseDouble(number.group()) : -1;
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with a custom view has no plain text, so its text is looked up in the view tree.
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null && !text.isEmpty()) {
            return text;
        }
        return findText(toast.getView());
    }

    private static String findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = findText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** Whether a toast of that text was shown, even if a later one replaced it. */
    private boolean toastShown(String text) {
        // toastCount finds toasts by their view's text, and showedToast covers plain text toasts,
        // so either kind is found even after a later toast replaced it.
        return toastCount(text) > 0 || ShadowToast.showedToast(text);
    }

    private int toastCount(String text) {
        int count = 0;
        for (Toast toast : shadowOf(activity.getApplication()).getShownToasts()) {
            // A toast with no view gives null from findText and is not counted.
            if (text.equals(findText(toast.getView()))) {
                count++;
            }
        }
        return count;
    }
}
