package com.valtetor.cloud.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.dwrgwd.gmc.R;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.widgets.HmcpVideoView;
import com.valtetor.cloud.game.service.MCGDownloadService;
import com.valtetor.cloud.game.service.MCGPromoteService;
import com.valtetor.cloud.game.widget.InfoPopUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cloud.model.CloudOperationHandler;
import app.cloud.model.ZennoRioListener;
import e.c.a.a.e_2;

/**
 * The in-game features of the running ZennoRioActivity: the game's messages arrive through the program's own
 * ZennoRioListener (and the SDK's file answers through its CloudOperationHandler), as the cloud-game service sends
 * them; the view towards the game (GameView below) records what the program sends back.
 */
@RunWith(RobolectricTestRunner.class)
public class InGameFeaturesTest {

    private ActivityController<ZennoRioActivity> controller;
    private ZennoRioActivity activity;
    private ZennoRioListener listener;
    private CloudOperationHandler operations;
    private GameView game;

    @Before
    public void setUp() throws Exception {
        // the download services are not part of these jobs: they stay unbound (downloadService null)
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MCGDownloadService.class));
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MCGPromoteService.class));
        controller = Robolectric.buildActivity(ZennoRioActivity.class).setup();
        activity = controller.get();
        listener = (ZennoRioListener) field(activity.videoView, "mListener");
        operations = (CloudOperationHandler) field(activity.videoView, "mCloudOperationListener");
        HmcpManager.getInstance().setCloudId("standin-cid-1");
        game = new GameView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(game);
        activity.videoView = game;
    }

    @After
    public void tearDown() {
        InfoPopUtils pop = InfoPopUtils.Holder.INSTANCE;
        if (pop.popupWindow != null) {
            pop.popupWindow.dismiss();
            pop.popupWindow = null;
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        HmcpManager.getInstance().setCloudId("");
    }

    @Test
    public void payMessageWithTheUnpaidBillingStandInSendsTheGameResult12() throws Exception {
        listener.onMessage(message("{\"payInfo\":{\"m\":\"payAli\",\"order\":\"order-1\"}}"));

        JSONObject payInfo = new JSONObject(game.awaitPayMessage()).getJSONObject("payInfo");
        assertEquals("payAli", payInfo.getString("m"));
        // the stand-in answers 6001 (not paid), which the code maps to 12
        assertEquals(12, payInfo.getInt("result"));
    }

    @Test
    public void h5PayPageReturnsItsResultToTheGame() throws Exception {
        listener.onMessage(message("{\"payInfo\":{\"m\":\"payH5\",\"url\":\"http://127.0.0.1:1/pay\"}}"));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayH5Activity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(20480, started.requestCode);
        PayH5Activity page = Robolectric.buildActivity(PayH5Activity.class, started.intent).setup().get();
        page.findViewById(R.id.btn_finish).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        JSONObject payInfo = new JSONObject(game.awaitPayMessage()).getJSONObject("payInfo");
        assertEquals("payH5", payInfo.getString("m"));
        assertEquals(10, payInfo.getInt("result"));
    }

    @Test
    public void screenshotIsSavedAndTheShareTargetRuns() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        listener.onCloudDeviceStatus("{\"type\":\"weixin_share\",\"data\":{\"scene\":\"friend\"}}");
        listener.onCloudDeviceStatus("{\"type\":\"screen_cap\",\"image_name\":\"shot.png\"}");
        assertEquals(1, game.downloads.size());
        CloudFile asked = game.downloads.get(0);
        assertEquals("shot.png", asked.getName());

        // the SDK's answer: the picture is saved in the app's pictures folder, which becomes the file's path
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File picture = new File(dir, "shot.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[2048]);
        out.close();
        asked.setPath(dir.getAbsolutePath());
        operations.onSuccess(CloudOperation.DOWNLOAD, asked);
        operations.onFinish(CloudOperation.DOWNLOAD);
        idle();

        assertEquals(activity.getString(R.string.toast_download_pic_success), lastToast());
        // the share target scans the saved picture (the scan result goes on to the chat app) and is used once
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picture.getAbsolutePath()));
        assertNull(activity.presenter.baseModel.scene);
    }

    @Test
    public void pictureOfAWrongSizeIsRefusedWithItsToast() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        listener.onCloudDeviceStatus("{\"type\":\"open_camera\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // the gallery answers a png of 6 MB (more than 5 MB)
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        Intent picked = new Intent().setData(Uri.parse("content://" + Gallery.AUTHORITY + "/big.png"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        assertEquals(activity.getString(R.string.toast_upload_pic_fail), lastToast());
        assertNull(activity.pendingUpload);
    }

    @Test
    public void qualitySwitchFromTheInfoPopChangesTheResolution() {
        game.resolutions = Arrays.asList(resolution("1", "HD", "1"), resolution("2", "SD", "0"));
        activity.loadingView.performClick();
        InfoPopUtils pop = InfoPopUtils.Holder.INSTANCE;
        assertTrue(pop.popupWindow.isShowing());
        View hd = pop.popupWindow.getContentView().findViewWithTag("1");
        View sd = pop.popupWindow.getContentView().findViewWithTag("2");
        assertTrue(hd.isSelected());

        sd.performClick();
        assertNotNull(game.switchedTo);
        assertEquals("2", game.switchedTo.id);
        // the service's scene results of the switch
        listener.onSceneChanged("{\"sceneId\":\"crst\"}");
        listener.onSceneChanged("{\"sceneId\":\"cred\",\"extraInfo\":{\"result\":\"1\",\"cur_id\":\"2\"}}");
        idle();

        assertEquals(activity.getString(R.string.toast_change_quality_success), lastToast());
        assertTrue(sd.isSelected());
        assertFalse(hd.isSelected());
        assertEquals("2", pop.selectedResolutionId);
    }

    @Test
    public void overlayShowsLatencyInRedAt80Ms() {
        // a latency sample as LatencyTask posts it
        e_2.b_2.a.a("zenno_rio_latency", 80L);

        assertEquals(Color.parseColor("#FF2424"), activity.latencyText.getCurrentTextColor());
        assertEquals(activity.getString(R.string.info_latency, 80L), activity.latencyText.getText().toString());

        e_2.b_2.a.a("zenno_rio_latency", 79L);
        assertEquals(Color.WHITE, activity.latencyText.getCurrentTextColor());
    }

    /** The view towards the game: records what the program sends and answers each send as delivered. */
    public static class GameView extends HmcpVideoView {
        final List<String> messages = new ArrayList<>();
        final List<CloudFile> downloads = new ArrayList<>();
        List<ResolutionInfo> resolutions;
        ResolutionInfo switchedTo;

        public GameView(Context context) {
            super(context);
        }

        @Override
        public void sendMessage(String msg, MessageType type, OnSendMessageListener sendListener) {
            messages.add(msg);
            sendListener.result(true, null);
        }

        @Override
        public void download(CloudFile file) {
            downloads.add(file);
        }

        @Override
        public List<ResolutionInfo> getResolutionList() {
            return resolutions;
        }

        @Override
        public boolean onSwitchResolution(int level, ResolutionInfo info, int current) {
            switchedTo = info;
            return true;
        }

        String awaitPayMessage() throws InterruptedException {
            for (int i = 0; i < 500; i++) {
                idle();
                for (String message : messages) {
                    if (message.contains("payInfo")) {
                        return message;
                    }
                }
                Thread.sleep(10);
            }
            throw new AssertionError("no pay message sent to the game; sent: " + messages);
        }
    }

    /** A gallery answering one picture: a png of 6 MB. */
    public static class Gallery extends ContentProvider {
        static final String AUTHORITY = "standin.gallery";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE});
            cursor.addRow(new Object[]{"/sdcard/DCIM/big.png", 6L * 1024 * 1024});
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Message message(String payload) {
        Message message = new Message();
        message.payload = payload;
        return message;
    }

    private static ResolutionInfo resolution(String id, String name, String defaultChoice) {
        ResolutionInfo info = new ResolutionInfo();
        info.id = id;
        info.name = name;
        info.defaultChoice = defaultChoice;
        return info;
    }

    /** The text of the last toast (a plain one, or one with a custom view holding a TextView). */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no toast shown", toast);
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

    private static Object field(Object owner, String name) throws Exception {
        Field field = HmcpVideoView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
