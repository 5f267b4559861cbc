package mcg.game.app.core.util;

import android.app.Activity;
import android.app.Dialog;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.netease.dwrgwd.gmc.R;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;
import com.valtetor.cloud.game.widget.CommonDialog;
import com.valtetor.cloud.game.widget.CommonLoadingDialog;
import com.valtetor.cloud.game.widget.InstallDialog;

import java.util.ArrayList;
import java.util.List;

import app.game.model.userinfo.UserInfoStore;
import app.util.ActivityUtils;
import e.f.a.a.j.InstallCountDownTimer;

/**
 * Keeps the dialogs open on the game screen and shows the generic state screens. Every show
 * closes the open dialogs first, so one screen is up at a time.
 */
public class DialogHolder {

    /** Dialogs shown on the current activity; refresh() closes them. */
    public static final List<Dialog> dialogs = new ArrayList<>();

    /** The current menu dialog (the upload notice); closed when the upload finishes. */
    public static Dialog dialog;

    /** The activity dialogs are shown on: the app's top activity, or null when none is alive. */
    public static Activity getActivity() {
        // Read when a dialog is shown and again when showBack's button is tapped, so the two can
        // be different activities.
        return ActivityUtils.getTopActivity();
    }

    /** Closes the open dialogs. */
    public static void refresh() {
        for (Dialog open : dialogs) {
            // Dialogs already closed by their own buttons are skipped; only those still showing
            // are dismissed.
            if (open.isShowing()) {
                open.dismiss();
            }
        }
        // Cleared after the loop rather than during it, so the list isn't changed while it is
        // being iterated.
        dialogs.clear();
    }

    public static void beforeShow() {
        refresh();
    }

    /**
     * The download finished while the exit dialog showed it: the install prompt that counts down
     * to the install.
     */
    public static void onDownloadComplete() {
        refresh();
        Activity activity = getActivity();
        // With no live activity nothing is shown and the countdown doesn't start.
        if (activity != null) {
            InstallDialog installDialog = new InstallDialog(activity);
            installDialog.show();
            dialogs.add(installDialog);
            // A 5000 ms countdown in 1000 ms ticks, so five ticks reach the prompt.
            new InstallCountDownTimer(installDialog, 5000L, 1000L).start();
        }
    }

    /** Server not reachable: back leaves the game screen. */
    public static void showBack() {
        // No left button (null text and listener). The right button finishes whatever activity is
        // on top when it is tapped, if any.
        show(StringUtils.getString(R.string.dialog_title_find_not_server), StringUtils.getString(R.string.dialog_msg_check_net_or_web),
                null, null, StringUtils.getString(R.string.back_main), () -> {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                });
    }

    /** Game under maintenance: relaunch starts the app again. */
    public static void showRetry() {
        UserInfo userInfo = UserInfoStore.instance.userInfo;
        // Uses the default text when no user info is stored or its maintenance text is empty.
        String desc = userInfo == null || StringUtils.isEmpty(userInfo.getGameDefendDesc())
                ? StringUtils.getString(R.string.dialog_title_game_defend_default_desc) : userInfo.getGameDefendDesc();
        show(StringUtils.getString(R.string.dialog_title_game_defend), desc, null, null, StringUtils.getString(R.string.relauncher),
                () -> com.blankj.utilcode.util.AppUtils.relaunchApp());
    }

    /** No plays or play time left. */
    public static void showFailed() {
        show(StringUtils.getString(R.string.dialog_title_force_download_no_time), StringUtils.getString(R.string.dialog_msg_force_download),
                null, null, StringUtils.getString(R.string.exit), () -> AppUtils.exitApp());
    }

    public static void showError(int code) {
        // code fills the format argument of dialog_desc_general.
        show(StringUtils.getString(R.string.dialog_title_general), StringUtils.getString(R.string.dialog_desc_general, code),
                null, null, StringUtils.getString(R.string.exit), () -> AppUtils.exitApp());
    }

    public static void showNoNet() {
        show(StringUtils.getString(R.string.dialog_title_net_unavailable), StringUtils.getString(R.string.check_network),
                null, null, StringUtils.getString(R.string.exit), () -> AppUtils.exitApp());
    }

    public static void showChoice(String message, CommonDialog.OnRightClickListener confirmListener,
                                  CommonDialog.OnLeftClickListener cancelListener) {
        // Cancel goes on the left and confirm on the right, each with the caller's listener.
        show("", message, StringUtils.getString(R.string.cancel), cancelListener, StringUtils.getString(R.string.confirm), confirmListener);
    }

    /** Asks before picking a picture to upload to the game. */
    public static void showConfirm(CommonDialog.OnRightClickListener confirmListener) {
        // The upload-later button gets no listener.
        show("", StringUtils.getString(R.string.dialog_upload_notice_desc), StringUtils.getString(R.string.upload_later), null,
                StringUtils.getString(R.string.upload_immediate), confirmListener);
    }

    /** A loading dialog with the message; it becomes the current menu dialog. */
    public static void showText(String message) {
        refresh();
        Activity activity = getActivity();
        if (activity != null) {
            // The field keeps this dialog after a later refresh() dismisses it and drops it from
            // the list.
            dialog = new CommonLoadingDialog(activity, message);
            dialog.show();
            dialogs.add(dialog);
        }
    }

    public static void show(String title, String message, String leftText, CommonDialog.OnLeftClickListener leftListener,
                            String rightText, CommonDialog.OnRightClickListener rightListener) {
        refresh();
        Activity activity = getActivity();
        LogUtils.d("--activity=" + activity);
        // With no live activity nothing is shown and both listeners are dropped without a call.
        if (activity != null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(activity);
            builder.title = title;
            builder.message = message;
            builder.leftText = leftText;
            builder.leftListener = leftListener;
            builder.rightText = rightText;
            builder.rightListener = rightListener;
            Dialog commonDialog = builder.create();
            commonDialog.show();
            // Added after show(), so the next show or refresh() closes it.
            dialogs.add(commonDialog);
        }
    }
}
