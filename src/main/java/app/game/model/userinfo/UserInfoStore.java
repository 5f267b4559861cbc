/*
 * Wraps one shared UserInfo, set through setUserInfo, and turns its fields into typed answers with
 * defaults for the presenter and download code. Most getters check for a null userInfo first and
 * fall back to "", 0, false or true. The download-guide and promotion getters also go through
 * hasDownloadInstallGuide and hasPromotionMaterial, so a missing sub-object gives the same
 * defaults. String switches count as on only when they equal "1". getDownloadUrl resolves a chain
 * of URLs, with cachedDownloadUrl taking priority.
 */
package app.game.model.userinfo;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.valtetor.cloud.game.mvp.model.entity.UserInfo;

import e.e.a.a.r.Encoder;

public class UserInfoStore {

    /**
     * Null until setUserInfo is called. Getters that check for null return their default while it
     * is.
     */
    public UserInfo userInfo;

    /**
     * The same instance that getInstance returns.
     */
    public static final UserInfoStore instance = new UserInfoStore();

    /**
     * When non-empty, it overrides every URL from userInfo in getDownloadUrl. Nothing in this
     * class assigns it.
     */
    public String cachedDownloadUrl;

    /**
     * Returns the update URL only when ObjectUtils finds versionUpdate non-empty, else "". Unlike
     * most getters, it needs userInfo to be set.
     */
    public String getVersionUrl() {
        String versionUrl = "";
        if (ObjectUtils.isNotEmpty(userInfo.getVersionUpdate())) {
            versionUrl = userInfo.getVersionUpdate().getUrl();
        }
        return versionUrl;
    }

    /**
     * Same rule as getVersionUrl. The presenter compares this value, ignoring case, with the MD5
     * of the downloaded update.
     */
    public String getVersionMd5() {
        String versionMd5 = "";
        if (ObjectUtils.isNotEmpty(userInfo.getVersionUpdate())) {
            versionMd5 = userInfo.getVersionUpdate().getMd5();
        }
        return versionMd5;
    }

    /**
     * Falls back to a fixed package name both when there is no userInfo and when the parsed name
     * is null or empty.
     */
    public String getPackageName() {
        if (userInfo == null) {
            return "com.netease.dwrg";
        }
        String pkgName = userInfo.getParserPkgName();
        if (pkgName == null || TextUtils.isEmpty(pkgName)) {
            pkgName = "com.netease.dwrg";
        }
        return pkgName;
    }

    public static UserInfoStore getInstance() {
        return instance;
    }

    /**
     * On by default when either userInfo or the switch is missing. Otherwise it is on only for
     * value 1, so 0 or 2 both mean off.
     */
    public boolean isPictureQualitySwitchOn() {
        if (userInfo == null) {
            return true;
        }
        if (userInfo.getPictureQualitySwitch() == null) {
            return true;
        }
        return userInfo.getPictureQualitySwitch() == 1;
    }

    /**
     * True when userInfo or cidPosition is missing. Otherwise true only for position 2, e.g. 1
     * gives false.
     */
    public boolean isCidPositionTwo() {
        if (userInfo == null) {
            return true;
        }
        if (userInfo.getCidPosition() == null) {
            return true;
        }
        return userInfo.getCidPosition() == 2;
    }

    public boolean isNetworkStatusSwitchOn() {
        if (userInfo == null) {
            return true;
        }
        if (userInfo.getNetworkStatusSwitch() == null) {
            return true;
        }
        return userInfo.getNetworkStatusSwitch() == 1;
    }

    /**
     * Uses the account when it is set. With no userInfo or an empty account, it falls back to the
     * encoder's device id for the login request.
     */
    public String getAccountOrDeviceId() {
        if (userInfo == null || StringUtils.isEmpty(userInfo.getAccount())) {
            return Encoder.deviceId();
        }
        return userInfo.getAccount();
    }

    /**
     * 是否开启下载安装加速
     */
    public boolean isSpeedUpSwitchOn() {
        // Acceleration needs a download-install guide. Without one it is off regardless of other
        // switches.
        if (!hasDownloadInstallGuide()) {
            return false;
        }
        return "1".equals(userInfo.getDownloadInstallGuide().getSpeedUpSwitch());
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        LogUtils.d("--setUserInfo=" + (userInfo == null ? "" : StringUtils.isEmpty(userInfo.toString())));
    }

    public long getAppSize() {
        if (userInfo == null) {
            return 0;
        }
        return userInfo.getAppSize();
    }

    public String getBid() {
        if (userInfo == null) {
            return "";
        }
        return userInfo.getBid();
    }

    /**
     * True only for downloadAction 0. With no userInfo it is false, so checkInstallGuide treats a
     * missing userInfo like a non-default action.
     */
    public boolean isDownloadActionDefault() {
        if (userInfo == null) {
            return false;
        }
        return userInfo.getDownloadAction() == 0;
    }

    /**
     * Resolves in order: the cached URL, then userInfo's downloadUrl, then getDownloadUrl1. E.g.
     * an empty cache, an empty downloadUrl and a set url1 give url1. getDownloadUrl2 is not
     * consulted here.
     */
    public String getDownloadUrl() {
        if (!StringUtils.isEmpty(cachedDownloadUrl)) {
            return cachedDownloadUrl;
        }
        if (userInfo == null) {
            return "";
        }
        String downloadUrl = userInfo.getDownloadUrl();
        LogUtils.d("--getDownloadUrl:" + downloadUrl);
        if (StringUtils.isEmpty(downloadUrl)) {
            downloadUrl = getDownloadUrl1();
        }
        return downloadUrl;
    }

    public String getDownloadUrl1() {
        if (userInfo == null) {
            return "";
        }
        return userInfo.getDownloadUrl1();
    }

    public String getDownloadUrl2() {
        if (userInfo == null) {
            return "";
        }
        return userInfo.getDownloadUrl2();
    }

    public int getUnlimitedPlayTime() {
        if (userInfo == null) {
            return 0;
        }
        return userInfo.getIsUnLimitedPlayTime();
    }

    public long getPlayRemainTime() {
        if (userInfo == null) {
            return 0;
        }
        return userInfo.getPlayRemainTime();
    }

    public String getToken() {
        if (userInfo == null) {
            return "";
        }
        return userInfo.getToken();
    }

    public String getWaitShowMsg() {
        if (userInfo == null) {
            return "";
        }
        return userInfo.getWaitShowMsg();
    }

    public boolean hasPromotionMaterial() {
        if (userInfo == null) {
            return false;
        }
        return userInfo.getPromotionMaterial() != null;
    }

    public boolean hasDownloadInstallGuide() {
        if (userInfo == null) {
            return false;
        }
        return userInfo.getDownloadInstallGuide() != null;
    }

    public String getDownloadGuideMsg() {
        if (!hasDownloadInstallGuide()) {
            return "";
        }
        return userInfo.getDownloadInstallGuide().getDownloadGuideMsg();
    }

    public String getInstallGuideMsg() {
        if (!hasDownloadInstallGuide()) {
            return "";
        }
        return userInfo.getDownloadInstallGuide().getInstallGuideMsg();
    }

    /**
     * Treats the guide interval as minutes. E.g. 5 gives 5 * 60 * 1000 = 300000 ms; the long
     * literals keep the product in long arithmetic.
     */
    public long getIntervalMillis() {
        if (!hasDownloadInstallGuide()) {
            return 0;
        }
        return userInfo.getDownloadInstallGuide().getIntervalTime() * 60L * 1000L;
    }

    /**
     * The promotion getters return "" whenever promotion material is absent.
     */
    public String getPromotionContentUrl() {
        if (!hasPromotionMaterial()) {
            return "";
        }
        return userInfo.getPromotionMaterial().getContentMainUrl();
    }

    public String getPromotionBackgroundUrl() {
        if (!hasPromotionMaterial()) {
            return "";
        }
        return userInfo.getPromotionMaterial().getHorizontalScreenBackgroundUrl();
    }

    public String getPromotionName() {
        if (!hasPromotionMaterial()) {
            return "";
        }
        return userInfo.getPromotionMaterial().getPromotionName();
    }

    public String getPromotionPkgName() {
        if (!hasPromotionMaterial()) {
            return "";
        }
        return userInfo.getPromotionMaterial().getPromotionPkgName();
    }

    /**
     * Numeric flag that is on only for 1. A missing userInfo means no automatic install.
     */
    public boolean isAutomaticInstall() {
        if (userInfo == null) {
            return false;
        }
        return userInfo.getAutomaticInstall() == 1;
    }

    /**
     * Unlike the other guide switches, this defaults to true when there is no guide. With a guide,
     * it needs "1".
     */
    public boolean isAutomaticDownload() {
        if (!hasDownloadInstallGuide()) {
            return true;
        }
        return "1".equals(userInfo.getDownloadInstallGuide().getAutomaticDownload());
    }

    public boolean isPauseDownloadSwitchOn() {
        if (!hasDownloadInstallGuide()) {
            return false;
        }
        return "1".equals(userInfo.getDownloadInstallGuide().getPauseDownloadSwitch());
    }

    /** 是否开启安装引导 */
    public boolean isInstallGuideOpen() {
        if (!hasDownloadInstallGuide()) {
            return false;
        }
        return "1".equals(userInfo.getDownloadInstallGuide().getInstallGuideSwitch());
    }

    /** 下载提醒已关闭 */
    public boolean isRemindClosed() {
        // Needs a guide and an explicit "0". Any other value, including null, leaves reminders on.
        return hasDownloadInstallGuide() && "0".equals(userInfo.getDownloadInstallGuide().getIsRemind());
    }

    /** 下载引导已关闭 */
    public boolean isDownloadClosed() {
        return hasDownloadInstallGuide() && "0".equals(userInfo.getDownloadInstallGuide().getDownloadGuideSwitch());
    }

    /** SDK 调试模式时显示调试信息 */
    public boolean isShowDebugInfo() {
        // Reads the SDK's global debug flag, which initSaasSdk sets to false before each init.
        return com.privilin.hmcp.Constants.IS_DEBUG;
    }
}
