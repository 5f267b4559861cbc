/*
 * One shared instance keeps the state of the info popup in public fields, which other code reads
 * and writes directly. The popup window is set from outside and must exist before updateProgress
 * runs.
 */
package com.valtetor.cloud.game.widget;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.dwrgwd.gmc.R;

import java.lang.ref.WeakReference;

/**
 * 信息弹框：悬浮球打开的侧边弹框（pop_info）的状态。
 * 弹框窗口只建一次并复用；它在总线上收下载进度（download_progress）。
 */
public class InfoPopUtils {

    public PopupWindow popupWindow;
    /** 下载进度（%） */
    public int progress;
    /** 画质切换中 */
    public boolean changingQuality;
    /** 当前选中的画质项 */
    public WeakReference<View> selectedView = new WeakReference<>(null);
    /** 当前选中的画质 id */
    public String selectedResolutionId;

    /**
     * The holder class is only set up when INSTANCE is first used, so the instance is made then,
     * once, and the class loading makes that safe across threads.
     */
    public static final class Holder {
        public static final InfoPopUtils INSTANCE = new InfoPopUtils();
    }

    public interface Callback {
        void onNetworkToggled(boolean isOpen);
    }

    /**
     * 显示网络开关的两个选项：选中点击的一个，取消另一个。
     */
    public static void hideNetworkTip(InfoPopUtils utils, View selected, View other) {
        selected.setSelected(true);
        other.setSelected(false);
    }

    /**
     * 下载进度，弹框打开时显示在下载区。
     */
    public void updateProgress(int progress) {
        this.progress = progress;
        // popupWindow must already be set. The value is stored before the views are touched, so
        // progress keeps it either way; for example 45 shows "45%" and fills the bar to 45.
        View contentView = popupWindow.getContentView();
        ((ProgressBar) contentView.findViewById(R.id.progress_bar)).setProgress(progress);
        ((TextView) contentView.findViewById(R.id.tv_progress)).setText(progress + "%");
    }

    /**
     * 弹框打开时调暗背后的窗口，关闭时还原（1f）。
     */
    public void setBackgroundAlpha(Activity activity, float alpha) {
        // The window's own attributes are changed and then set back with setAttributes, because
        // the change to alpha only takes effect then; 1f makes the window fully opaque again.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
