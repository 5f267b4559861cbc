/*
 * Builds and shows the in-game info side panel on each click, unless the panel is already showing.
 * It reads shared state from three places: the InfoPopUtils singleton (the reused PopupWindow,
 * cached download progress, chosen resolution), UserInfoStore switches and user data, and the
 * activity (disk-space flag, entry time, resolution list). Each opening inflates a fresh layout,
 * shows or hides its sections by those switches, and wires click listeners that share popUtils and
 * one InfoPopCallback. Only after that is the window sized, the screen behind dimmed and the popup
 * shown.
 */
package app.zennorio.listeners;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.valtetor.cloud.game.MicroApp;
import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.InfoPopUtils;
import com.netease.dwrgwd.gmc.R;

import app.game.model.userinfo.UserInfoStore;
import e.f.a.a.j.DismissPopupListener;
import e.f.a.a.j.HelpClickListener;
import e.f.a.a.j.DisableNetworkTipListener;
import e.f.a.a.j.EnableNetworkTipListener;
import e.f.a.a.j.PopupDismissListener;
import e.f.a.a.j.PromoteServiceListener;
import e.f.a.a.j.ResolutionClickListener;
import e.f.a.a.j.ToggleDownloadListener;
import e.f.a.a.j.ToggleSelectListener;
import app.download2.DownloadService;
import app.downloadui.SpeedController;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 点击信息弹框
 */
public class InfoPopClickListener implements View.OnClickListener {
    public final ZennoRioActivity activity;

    public InfoPopClickListener(ZennoRioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ZennoRioActivity activity = this.activity;
        // Runs before the isShowing check, so the loading view is hidden even when the click then
        // does nothing.
        activity.loadingView.setVisibility(View.INVISIBLE);
        InfoPopUtils popUtils = InfoPopUtils.Holder.INSTANCE;
        boolean noDiskSpace = activity.noDiskSpace;
        // May be null; a null list hides the whole quality section further down.
        List<ResolutionInfo> resolutionList = activity.videoView.getResolutionList();
        long enterTime = activity.enterTime;
        // One callback is shared by every listener wired below, so they all act on the same
        // activity.
        InfoPopCallback callback = new InfoPopCallback(activity);
        LogUtils.log(LogUtils.D, "InfoPopUtils", resolutionList == null ? "画质为空" : resolutionList.toString());
        // The PopupWindow is created once and kept on the singleton; later clicks reuse it and
        // only swap its content view.
        if (popUtils.popupWindow == null) {
            e.c.a.a.e_2.b_2.a.b(popUtils);
            popUtils.popupWindow = new PopupWindow(activity);
        }
        // A click while the panel is open does nothing, so a second layout is never inflated over
        // the visible one.
        if (!popUtils.popupWindow.isShowing()) {
            View contentView = View.inflate(activity, R.layout.pop_info, null);
            popUtils.popupWindow.setContentView(contentView);
            View gameTimeLayout = contentView.findViewById(R.id.ll_game_time);
            View networkLayout = contentView.findViewById(R.id.ll_show_network);
            View qualityLayout = contentView.findViewById(R.id.ll_quality);
            View downloadLayout = contentView.findViewById(R.id.ll_download);
            View downloadingLayout = contentView.findViewById(R.id.cl_downloading);
            View downloadCompleteLayout = contentView.findViewById(R.id.fl_download_complete);
            View hasInstallView = contentView.findViewById(R.id.tv_has_install);
            TextView cidView = (TextView) contentView.findViewById(R.id.tv_cid);
            View downloadConfigLayout = contentView.findViewById(R.id.ll_download_config);
            TextView guideNoticeView = (TextView) contentView.findViewById(R.id.tv_guide_notice);
            View stopDownloadingView = contentView.findViewById(R.id.tv_stop_downloading);
            View upSpeedView = contentView.findViewById(R.id.tv_up_speed);
            ImageView promoteView = (ImageView) contentView.findViewById(R.id.iv_promote);
            TextView gameTimeView = (TextView) contentView.findViewById(R.id.tv_game_time);
            // Both download controls start hidden and reappear below only when their UserInfoStore
            // switch is on.
            stopDownloadingView.setVisibility(View.GONE);
            upSpeedView.setVisibility(View.GONE);
            // The countdown shows only for users without unlimited play time. Remaining time is
            // the stored allowance minus the time since enterTime: for example, 5,400,000 ms
            // allowed minus 1,800,000 ms played leaves 3,600,000 ms.
            if (UserInfoStore.instance.getUnlimitedPlayTime() == 0) {
                // 剩余可玩时长
                long remainingTime = UserInfoStore.instance.getPlayRemainTime() - (System.currentTimeMillis() - enterTime);
                // Once the allowance is used up, remainingTime is negative and the game time row
                // is not made visible here.
                if (remainingTime >= 0L) {
                    HashMap<String, Long> timeMap;
                    if (remainingTime < 0L) {
                        timeMap = null;
                    } else {
                        // Splits the milliseconds into 365-day years, days, hours, minutes and
                        // seconds by repeated division and remainder; 90,061,000 ms gives 0 years,
                        // 1 day, 1 hour, 1 minute and 1 second.
                        long years = remainingTime / 31536000000L;
                        long afterYears = remainingTime - 31536000000L * years;
                        long days = afterYears / 86400000L;
                        long afterDays = afterYears - 86400000L * days;
                        long hours = afterDays / 3600000L;
                        long afterHours = afterDays - 3600000L * hours;
                        long minutes = afterHours / 60000L;
                        long seconds = (afterHours - 60000L * minutes) / 1000L;
                        timeMap = new HashMap<>();
                        timeMap.put("years", years);
                        timeMap.put("days", days);
                        timeMap.put("hours", hours);
                        timeMap.put("minutes", minutes);
                        timeMap.put("seconds", seconds);
                    }
                    String timeText;
                    if (timeMap != null && !timeMap.isEmpty()) {
                        long yearCount = timeMap.get("years");
                        long dayCount = timeMap.get("days");
                        long hourCount = timeMap.get("hours");
                        long minuteCount = timeMap.get("minutes");
                        // The text starts at the largest nonzero unit and has no seconds, so
                        // 90,061,000 ms reads 01天01小时01分钟, and anything under one minute reads
                        // 0分钟.
                        timeText = yearCount > 0L
                                ? String.format("%02d年%02d天%02d小时%02d分钟",
                                yearCount, dayCount, hourCount, minuteCount)
                                : dayCount > 0L
                                ? String.format("%02d天%02d小时%02d分钟", dayCount, hourCount, minuteCount)
                                : hourCount > 0L
                                ? String.format("%02d小时%02d分钟", hourCount, minuteCount)
                                : minuteCount > 0L ? String.format("%02d分钟", minuteCount)
                                : "0分钟";
                    } else {
                        timeText = null;
                    }
                    gameTimeView.setText(timeText);
                    gameTimeLayout.setVisibility(View.VISIBLE);
                }
            }
            upSpeedView.setOnClickListener(new ToggleSelectListener(popUtils));
            stopDownloadingView.setOnClickListener(new ToggleDownloadListener(popUtils, upSpeedView, callback));
            // The CID text is drawn at 40% opacity and is hidden further down unless
            // isCidPositionTwo is set.
            cidView.setText(String.format("CID: %s", HmcpManager.getInstance().getCloudId()));
            cidView.setAlpha(0.4F);
            contentView.findViewById(R.id.tv_back).setOnClickListener(new DismissPopupListener(popUtils));
            // Progress is estimated from the partly downloaded file only when the cached value is
            // 0; a 30 MB file against an app size of 120 MB gives 25. A nonzero value stays on the
            // singleton across openings, and an app size of 0 skips the division.
            if (popUtils.progress == 0) {
                long totalSize = UserInfoStore.instance.getAppSize();
                if (totalSize > 0L) {
                    popUtils.progress = (int) (FileUtils.getFileLength(app.util.AppUtils.getDownloadPath(UserInfoStore.instance.getDownloadUrl())) * 100L / totalSize);
                }
            }
            // Runs whether or not progress was just recomputed, so a cached value is shown as
            // well.
            popUtils.updateProgress(popUtils.progress);
            if (!UserInfoStore.instance.isNetworkStatusSwitchOn()) {
                networkLayout.setVisibility(View.GONE);
            }
            if (!UserInfoStore.instance.isPictureQualitySwitchOn()) {
                qualityLayout.setVisibility(View.GONE);
            }
            // All four download-state views start hidden so that at most one of the three
            // install-state views is shown below.
            downloadLayout.setVisibility(View.GONE);
            downloadingLayout.setVisibility(View.GONE);
            hasInstallView.setVisibility(View.GONE);
            downloadCompleteLayout.setVisibility(View.GONE);
            // The config row is visible when either the speed-up or the pause switch is on; each
            // button inside shows only for its own switch.
            if (!UserInfoStore.instance.isSpeedUpSwitchOn() && !UserInfoStore.instance.isPauseDownloadSwitchOn()) {
                downloadConfigLayout.setVisibility(View.GONE);
            } else {
                downloadConfigLayout.setVisibility(View.VISIBLE);
                if (UserInfoStore.instance.isPauseDownloadSwitchOn()) {
                    stopDownloadingView.setVisibility(View.VISIBLE);
                    // Selected while downloading runs; a paused download leaves it unselected.
                    stopDownloadingView.setSelected(!DownloadService.getInstance().paused);
                }
                if (UserInfoStore.instance.isSpeedUpSwitchOn()) {
                    upSpeedView.setVisibility(View.VISIBLE);
                    upSpeedView.setSelected(SpeedController.getInstance().enabled);
                    // While downloads are paused, the speed-up button is disabled and drawn at
                    // half opacity.
                    upSpeedView.setEnabled(!DownloadService.getInstance().paused);
                    upSpeedView.setAlpha(DownloadService.getInstance().paused ? 0.5F : 1.0F);
                }
            }
            // When download is supported and there is disk space, the download section is shown
            // and the config row is hidden again, unless the download is still in progress.
            // Without disk space, or without download support, the config row keeps the state set
            // above.
            if (!MicroApp.instance.isNotSupportDownload()) {
                if (noDiskSpace) {
                    downloadLayout.setVisibility(View.GONE);
                    guideNoticeView.setVisibility(View.GONE);
                } else {
                    downloadLayout.setVisibility(View.VISIBLE);
                    guideNoticeView.setVisibility(View.GONE);
                    downloadConfigLayout.setVisibility(View.GONE);
                    // Install state is checked first: an installed app shows the installed label,
                    // a missing APK shows the in-progress views and config row, and a finished but
                    // uninstalled APK shows the complete view.
                    if (MicroApp.instance.checkInstall()) {
                        hasInstallView.setVisibility(View.VISIBLE);
                    } else if (!MicroApp.instance.checkDownloadApk()) {
                        downloadingLayout.setVisibility(View.VISIBLE);
                        UserInfoStore store = UserInfoStore.instance;
                        // The download guide text shows only when guide data exists, its download
                        // switch equals "1" and the message is non-empty; otherwise the notice
                        // stays hidden.
                        if ((store.hasDownloadInstallGuide()
                                && "1".equals(store.userInfo.getDownloadInstallGuide().getDownloadGuideSwitch()))
                                && !TextUtils.isEmpty(UserInfoStore.instance.getDownloadGuideMsg())) {
                            guideNoticeView.setText(UserInfoStore.instance.getDownloadGuideMsg());
                            guideNoticeView.setVisibility(View.VISIBLE);
                        }
                        downloadConfigLayout.setVisibility(View.VISIBLE);
                    } else {
                        downloadCompleteLayout.setVisibility(View.VISIBLE);
                        UserInfoStore store = UserInfoStore.instance;
                        // Same rule as the download guide, but using the install switch and
                        // install message for a finished APK.
                        if ((store.hasDownloadInstallGuide()
                                && "1".equals(store.userInfo.getDownloadInstallGuide().getInstallGuideSwitch()))
                                && !TextUtils.isEmpty(UserInfoStore.instance.getInstallGuideMsg())) {
                            guideNoticeView.setText(UserInfoStore.instance.getInstallGuideMsg());
                            guideNoticeView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                downloadLayout.setVisibility(View.GONE);
                guideNoticeView.setVisibility(View.GONE);
            }
            if (!UserInfoStore.instance.isCidPositionTwo()) {
                cidView.setVisibility(View.GONE);
            }
            // The promotion image shows only when promotion data exists, its package is not
            // installed and a background URL is set; Glide then loads that URL into the view.
            promoteView.setVisibility(View.GONE);
            if (UserInfoStore.instance.hasPromotionMaterial()
                    && !AppUtils.isAppInstalled(UserInfoStore.instance.getPromotionPkgName())
                    && !TextUtils.isEmpty(UserInfoStore.instance.getPromotionBackgroundUrl())) {
                promoteView.setVisibility(View.VISIBLE);
                com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with((Activity) activity);
                String imageUrl = UserInfoStore.instance.getPromotionBackgroundUrl();
                com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = requestManager.load(imageUrl);
                requestBuilder.into(promoteView);
            }
            // When the promotion image or the countdown takes the top of the panel, the network
            // row is pushed down to a 28dp top margin.
            if (promoteView.getVisibility() == View.VISIBLE || gameTimeLayout.getVisibility() == View.VISIBLE) {
                ((ConstraintLayout.LayoutParams) networkLayout.getLayoutParams()).topMargin = SizeUtils.dp2px(28.0F);
            }
            promoteView.setOnClickListener(new PromoteServiceListener(popUtils, callback));
            View openView = contentView.findViewById(R.id.tv_open);
            View closeView = contentView.findViewById(R.id.tv_close);
            // With nothing stored under sp_is_show_net_work, the choice defaults to open; exactly
            // one of the two buttons starts selected.
            if (SPUtils.getInstance().getBoolean("sp_is_show_net_work", true)) {
                openView.setSelected(true);
            } else {
                closeView.setSelected(true);
            }
            openView.setOnClickListener(new EnableNetworkTipListener(popUtils, closeView, callback));
            closeView.setOnClickListener(new DisableNetworkTipListener(popUtils, openView, callback));
            downloadCompleteLayout.setOnClickListener(new HelpClickListener(popUtils));
            if (resolutionList != null) {
                GridLayout qualityGrid = (GridLayout) contentView.findViewById(R.id.gl_quality);
                for (int index = 0; index < resolutionList.size(); index++) {
                    ResolutionInfo info = resolutionList.get(index);
                    TextView itemView = new TextView(activity);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.width = SizeUtils.dp2px(64.0F);
                    params.height = SizeUtils.dp2px(20.0F);
                    params.topMargin = SizeUtils.dp2px(12.0F);
                    itemView.setLayoutParams(params);
                    itemView.setText(info.name);
                    itemView.setTag(info.id);
                    itemView.setGravity(17);
                    itemView.setBackgroundResource(R.drawable.selector_item_choose);
                    itemView.setTextColor(androidx.appcompat.content.res.AppCompatResources.getColorStateList(activity, R.color.selector_text));
                    boolean selected;
                    // An item is selected in two cases: no resolution has been chosen yet and it
                    // is the default choice, or its id equals the stored choice. Selecting stores
                    // its id, so with two defaults only the first one matches. The WeakReference
                    // keeps the singleton from holding the view alive after the panel goes away.
                    if (TextUtils.isEmpty(popUtils.selectedResolutionId) && "1".equals(info.defaultChoice)
                            || !TextUtils.isEmpty(popUtils.selectedResolutionId)
                            && popUtils.selectedResolutionId.equals(info.id)) {
                        popUtils.selectedView = new WeakReference<>(itemView);
                        popUtils.selectedResolutionId = info.id;
                        selected = true;
                    } else {
                        selected = false;
                    }
                    itemView.setSelected(selected);
                    itemView.setTextSize(2, 14.0F);
                    itemView.setOnClickListener(new ResolutionClickListener(popUtils, callback, info));
                    qualityGrid.addView(itemView);
                    // 同一行的选项之间加分隔线
                    if (index != resolutionList.size() - 1 && (index + 1) % 3 != 0) {
                        View divider = new View(activity);
                        divider.setBackgroundColor(activity.getResources().getColor(R.color.color_C8C8C8));
                        GridLayout.LayoutParams dividerParams = new GridLayout.LayoutParams();
                        dividerParams.width = SizeUtils.dp2px(1.0F);
                        dividerParams.height = SizeUtils.dp2px(8.0F);
                        dividerParams.topMargin = SizeUtils.dp2px(17.0F);
                        dividerParams.leftMargin = SizeUtils.dp2px(15.0F);
                        dividerParams.rightMargin = SizeUtils.dp2px(15.0F);
                        divider.setLayoutParams(dividerParams);
                        qualityGrid.addView(divider);
                    }
                }
            } else {
                // A null resolution list hides the quality section even when the quality switch is
                // on.
                qualityLayout.setVisibility(View.GONE);
            }
            // Window setup comes after the content is built. The width is fixed at 356dp, and the
            // screen behind is dimmed to 0.3 alpha through popUtils before showing. The dismiss
            // listener receives the same popUtils, activity and callback.
            popUtils.popupWindow.setOutsideTouchable(true);
            popUtils.popupWindow.setWidth(SizeUtils.dp2px(356.0F));
            popUtils.popupWindow.setHeight(-1);
            popUtils.popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources()));
            popUtils.setBackgroundAlpha(activity, 0.3F);
            popUtils.popupWindow.setOnDismissListener(new PopupDismissListener(popUtils, activity, callback));
            popUtils.popupWindow.showAtLocation(activity.getWindow().getDecorView(), 8388627, 0, 0);
        }
    }
}
