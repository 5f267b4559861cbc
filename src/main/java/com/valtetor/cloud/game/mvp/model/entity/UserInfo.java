/*
 * Holds one user and game configuration record as a mutable set of public fields, each also
 * reachable through a plain getter and setter that read or write the same field with no checks or
 * conversions. Most values are flags, counters, intervals and speeds for downloading, play time
 * and log reporting. The record nests a VersionUpdate, a PromotionMaterial, a DownloadInstallGuide
 * and a list of ChannelGameListBean entries, which repeat many top-level fields under the same
 * names. Nothing here ties fields together or enforces ranges, and the two toString methods only
 * format fields as text.
 */
package com.valtetor.cloud.game.mvp.model.entity;

import java.util.List;

/**
 * Every field is public and also has accessors, so writing a field directly or through its setter
 * has the same effect. Primitive fields start at 0 and object fields start at null until something
 * assigns them, so a partly filled record reads as zeros and nulls rather than failing.
 */
public class UserInfo {
    public int playTotalCount;
    /**
     * downloadUrl, downloadUrl1 and downloadUrl2 are three independent strings; this class neither
     * picks one nor falls back from one to another, so any choice between them is made by the code
     * that reads the record.
     */
    public String downloadUrl1;
    public String downloadUrl2;
    public String officialUrl;
    /**
     * appSize is a long, so a size such as 3000000000 stays exact, where an int tops out at
     * 2147483647 and would wrap to a negative number.
     */
    public long appSize;
    public String waitShowMsg;
    public int downloadShowInterval;
    /**
     * The play counters are separate ints with no link between them: for example, playSuccessCount
     * 3 with playRemainCount 5 does not force playTotalCount to 8, and any such relation has to be
     * checked by the caller.
     */
    public int playSuccessCount;
    public int playRemainCount;
    /**
     * reportLogIsOpen and the other int switches in this class are plain ints, so the setters
     * accept any value; a flag whose comment gives only 1 and 0 can still hold 2 or -1 after a
     * setter call.
     */
    public int reportLogIsOpen;
    public int reportLogInterval;
    /**
     * channelId is an int while appChannelId is a String; they are separate fields and setting one
     * leaves the other unchanged.
     */
    public int channelId;
    public int isNewUser;
    public String customerId;
    public String appChannelId;
    public String parserPkgName;
    public int downloadDelay;
    /**
     * Starts as null, not as an empty list, so code that walks the entries must test for null
     * before iterating.
     */
    public List<ChannelGameListBean> channelGameList;
    public int automaticInstall; // 是否可以静默安装
    public String account;
    public String token;
    /**
     * playRemainTime is a long while playRemainCount is an int; they are stored independently, and
     * isUnLimitedPlayTime below does not clear or change either of them.
     */
    public long playRemainTime;
    public int downloadAction;
    public String bid;
    public String bidKey;
    public String appMd5;
    public int gameId;
    public String downloadUrl;
    /**
     * The five download speed values are independent longs; nothing here requires min ≤ init ≤ max
     * or positive step sizes, so a record with downloadInitSpeed above downloadMaxSpeed is stored
     * as given.
     */
    public long downloadMinSpeed;
    public long downloadMaxSpeed;
    public long downloadInitSpeed;
    public long downloadAddSpeed;
    public long downloadSubSpeed;
    /**
     * Both intervals are long, unlike the int intervals above; the entry class documents
     * delayPushDownloadDoneInterval in milliseconds, and a long holds counts past the int limit of
     * 2147483647 ms, which is about 24.8 days.
     */
    public long notEnterCloudPlayInterval;
    public long delayPushDownloadDoneInterval;
    /**
     * Stays null until assigned; toString prints it through its own toString, or as null.
     */
    public VersionUpdate versionUpdate;
    public int isGameDefend;
    public String gameDefendDesc;
    /**
     * The field defaults to null, so a record where it was never set holds null rather than an
     * empty value, and readers have to handle both.
     */
    public String magnification;  // 金币倍率 ， 如果不需要显示倍率则传递空
    public int isUnLimitedPlayTime;//不需要计算云玩时间（1：不需要计算，0：需要计算）
    /**
     * The two retry counts and the retry interval have no lower bound here, so zero or negative
     * values reach callers unchanged.
     */
    public int downloadUrlCheckFailRetryCount;//安装包下载地址检测失败重试次数
    public int downloadUrlPingFailRetryCount;//安装包下载地址Ping失败重试次数
    public int downloadUrlPingFailRetryInterval;//安装包下载地址Ping失败重试间隔
    public int localLoginSwitch;//本地登录接口调用开关（1：开，0：关）
    public int inGamePaymentSwitch;//内购支付开关
    /**
     * promotionMaterial and downloadInstallGuide start null and, unlike versionUpdate, are not
     * part of toString's output.
     */
    public PromotionMaterial promotionMaterial;
    public DownloadInstallGuide downloadInstallGuide;
    public int compatibleScreen;
    /**
     * These three are boxed Integer rather than int, so a missing value stays null instead of
     * collapsing to 0; this keeps 0, which their comments give a meaning, apart from "not set".
     */
    public Integer cidPosition;// (1:多游戏，0:单游戏)
    public Integer pictureQualitySwitch;// 画质开关 0，默认 1，标清，2，高清，4，超清，8，蓝光
    public Integer networkStatusSwitch;// 网络状态开关(1：开，0：关)

    public String getMagnification() {
        return magnification;
    }

    public int getPlayTotalCount() {
        return playTotalCount;
    }

    public void setPlayTotalCount(int playTotalCount) {
        this.playTotalCount = playTotalCount;
    }

    public long getNotEnterCloudPlayInterval() {
        return notEnterCloudPlayInterval;
    }

    public void setNotEnterCloudPlayInterval(long notEnterCloudPlayInterval) {
        this.notEnterCloudPlayInterval = notEnterCloudPlayInterval;
    }

    public long getDelayPushDownloadDoneInterval() {
        return delayPushDownloadDoneInterval;
    }

    public void setDelayPushDownloadDoneInterval(long delayPushDownloadDoneInterval) {
        this.delayPushDownloadDoneInterval = delayPushDownloadDoneInterval;
    }

    public void setMagnification(String magnification) {
        this.magnification = magnification;
    }

    public int getIsGameDefend() {
        return isGameDefend;
    }

    public void setIsGameDefend(int isGameDefend) {
        this.isGameDefend = isGameDefend;
    }

    public String getGameDefendDesc() {
        return gameDefendDesc;
    }

    public void setGameDefendDesc(String gameDefendDesc) {
        this.gameDefendDesc = gameDefendDesc;
    }

    public int getIsUnLimitedPlayTime() {
        return isUnLimitedPlayTime;
    }

    public void setIsUnLimitedPlayTime(int isUnLimitedPlayTime) {
        this.isUnLimitedPlayTime = isUnLimitedPlayTime;
    }

    public VersionUpdate getVersionUpdate() {
        return versionUpdate;
    }

    public void setVersionUpdate(VersionUpdate versionUpdate) {
        this.versionUpdate = versionUpdate;
    }

    public String getDownloadUrl2() {
        return downloadUrl2;
    }

    public void setDownloadUrl2(String downloadUrl2) {
        this.downloadUrl2 = downloadUrl2;
    }

    public int getPlayRemainCount() {
        return playRemainCount;
    }

    public void setPlayRemainCount(int playRemainCount) {
        this.playRemainCount = playRemainCount;
    }

    public int getReportLogIsOpen() {
        return reportLogIsOpen;
    }

    public void setReportLogIsOpen(int reportLogIsOpen) {
        this.reportLogIsOpen = reportLogIsOpen;
    }

    public int getPlaySuccessCount() {
        return playSuccessCount;
    }

    public void setPlaySuccessCount(int playSuccessCount) {
        this.playSuccessCount = playSuccessCount;
    }

    public String getOfficialUrl() {
        return officialUrl;
    }

    public void setOfficialUrl(String officialUrl) {
        this.officialUrl = officialUrl;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public String getWaitShowMsg() {
        return waitShowMsg;
    }

    public void setWaitShowMsg(String waitShowMsg) {
        this.waitShowMsg = waitShowMsg;
    }

    public int getDownloadShowInterval() {
        return downloadShowInterval;
    }

    public void setDownloadShowInterval(int downloadShowInterval) {
        this.downloadShowInterval = downloadShowInterval;
    }

    public int getDownloadDelay() {
        return downloadDelay;
    }

    public void setDownloadDelay(int downloadDelay) {
        this.downloadDelay = downloadDelay;
    }

    public String getDownloadUrl1() {
        return downloadUrl1;
    }

    public void setDownloadUrl1(String downloadUrl1) {
        this.downloadUrl1 = downloadUrl1;
    }

    public int getReportLogInterval() {
        return reportLogInterval;
    }

    public void setReportLogInterval(int reportLogInterval) {
        this.reportLogInterval = reportLogInterval;
    }

    public long getDownloadAddSpeed() {
        return downloadAddSpeed;
    }

    public void setDownloadAddSpeed(long downloadAddSpeed) {
        this.downloadAddSpeed = downloadAddSpeed;
    }

    public long getDownloadMaxSpeed() {
        return downloadMaxSpeed;
    }

    public void setDownloadMaxSpeed(long downloadMaxSpeed) {
        this.downloadMaxSpeed = downloadMaxSpeed;
    }

    public long getDownloadSubSpeed() {
        return downloadSubSpeed;
    }

    public void setDownloadSubSpeed(long downloadSubSpeed) {
        this.downloadSubSpeed = downloadSubSpeed;
    }

    public long getDownloadMinSpeed() {
        return downloadMinSpeed;
    }

    public void setDownloadMinSpeed(long downloadMinSpeed) {
        this.downloadMinSpeed = downloadMinSpeed;
    }

    public long getDownloadInitSpeed() {
        return downloadInitSpeed;
    }

    public void setDownloadInitSpeed(long downloadInitSpeed) {
        this.downloadInitSpeed = downloadInitSpeed;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getPlayRemainTime() {
        return playRemainTime;
    }

    public void setPlayRemainTime(long playRemainTime) {
        this.playRemainTime = playRemainTime;
    }

    public int getAutomaticInstall() {
        return automaticInstall;
    }

    public void setAutomaticInstall(int automaticInstall) {
        this.automaticInstall = automaticInstall;
    }

    public int getDownloadAction() {
        return downloadAction;
    }

    public void setDownloadAction(int downloadAction) {
        this.downloadAction = downloadAction;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getBidKey() {
        return bidKey;
    }

    public void setBidKey(String bidKey) {
        this.bidKey = bidKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getAppMd5() {
        return appMd5;
    }

    public void setAppMd5(String appMd5) {
        this.appMd5 = appMd5;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getAppChannelId() {
        return appChannelId;
    }

    public void setAppChannelId(String appChannelId) {
        this.appChannelId = appChannelId;
    }

    public String getParserPkgName() {
        return parserPkgName;
    }

    public void setParserPkgName(String parserPkgName) {
        this.parserPkgName = parserPkgName;
    }

    public int getDownloadUrlCheckFailRetryCount() {
        return downloadUrlCheckFailRetryCount;
    }

    public void setDownloadUrlCheckFailRetryCount(int downloadUrlCheckFailRetryCount) {
        this.downloadUrlCheckFailRetryCount = downloadUrlCheckFailRetryCount;
    }

    public int getDownloadUrlPingFailRetryCount() {
        return downloadUrlPingFailRetryCount;
    }

    public void setDownloadUrlPingFailRetryCount(int downloadUrlPingFailRetryCount) {
        this.downloadUrlPingFailRetryCount = downloadUrlPingFailRetryCount;
    }

    public int getDownloadUrlPingFailRetryInterval() {
        return downloadUrlPingFailRetryInterval;
    }

    public void setDownloadUrlPingFailRetryInterval(int downloadUrlPingFailRetryInterval) {
        this.downloadUrlPingFailRetryInterval = downloadUrlPingFailRetryInterval;
    }

    public int getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    public int getLocalLoginSwitch() {
        return localLoginSwitch;
    }

    public void setLocalLoginSwitch(int localLoginSwitch) {
        this.localLoginSwitch = localLoginSwitch;
    }

    public int getInGamePaymentSwitch() {
        return inGamePaymentSwitch;
    }

    public void setInGamePaymentSwitch(int inGamePaymentSwitch) {
        this.inGamePaymentSwitch = inGamePaymentSwitch;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries through the result
     * changes this record; the setter likewise keeps the caller's list rather than its contents.
     */
    public List<ChannelGameListBean> getChannelGameList() {
        return channelGameList;
    }

    public void setChannelGameList(List<ChannelGameListBean> channelGameList) {
        this.channelGameList = channelGameList;
    }

    public PromotionMaterial getPromotionMaterial() {
        return promotionMaterial;
    }

    public void setPromotionMaterial(PromotionMaterial promotionMaterial) {
        this.promotionMaterial = promotionMaterial;
    }

    public DownloadInstallGuide getDownloadInstallGuide() {
        return downloadInstallGuide;
    }

    public void setDownloadInstallGuide(DownloadInstallGuide downloadInstallGuide) {
        this.downloadInstallGuide = downloadInstallGuide;
    }

    public int getCompatibleScreen() {
        return compatibleScreen;
    }

    public void setCompatibleScreen(int compatibleScreen) {
        this.compatibleScreen = compatibleScreen;
    }

    /**
     * Returns the boxed value as stored; assigning the result to an int auto-unboxes it and throws
     * NullPointerException when cidPosition is null, so test for null or compare with equals
     * first.
     */
    public Integer getCidPosition() {
        return cidPosition;
    }

    public void setCidPosition(Integer cidPosition) {
        this.cidPosition = cidPosition;
    }

    /**
     * Same null rule as getCidPosition; for example
     * Integer.valueOf(4).equals(getPictureQualitySwitch()) tests for the value 4 without unboxing
     * and returns false on null.
     */
    public Integer getPictureQualitySwitch() {
        return pictureQualitySwitch;
    }

    public void setPictureQualitySwitch(Integer pictureQualitySwitch) {
        this.pictureQualitySwitch = pictureQualitySwitch;
    }

    /**
     * Returns null when the switch was never set, which is distinct from 0, the value the field
     * comment gives for off.
     */
    public Integer getNetworkStatusSwitch() {
        return networkStatusSwitch;
    }

    public void setNetworkStatusSwitch(Integer networkStatusSwitch) {
        this.networkStatusSwitch = networkStatusSwitch;
    }

    /**
     * Builds one line by string concatenation in its own order, not declaration order. A null
     * String prints as 'null' inside quotes and a null object as null, while channelGameList
     * prints through List.toString, which calls each entry's toString, giving for example
     * channelGameList=[ChannelGameListBean{isDefault=1, ...}]. account and token are printed as
     * stored. parserPkgName, promotionMaterial and downloadInstallGuide are left out, so a field
     * must be added here by hand to appear.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "account='" + account + '\'' +
                ", token='" + token + '\'' +
                ", playRemainTime=" + playRemainTime +
                ", playSuccessCount=" + playSuccessCount +
                ", playRemainCount=" + playRemainCount +
                ", reportLogIsOpen=" + reportLogIsOpen +
                ", reportLogInterval=" + reportLogInterval +
                ", channelId=" + channelId +
                ", customerId='" + customerId + '\'' +
                ", appChannelId='" + appChannelId + '\'' +
                ", bid='" + bid + '\'' +
                ", bidKey='" + bidKey + '\'' +
                ", gameId=" + gameId +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", downloadUrl1='" + downloadUrl1 + '\'' +
                ", downloadUrl2='" + downloadUrl2 + '\'' +
                ", officialUrl='" + officialUrl + '\'' +
                ", waitShowMsg='" + waitShowMsg + '\'' +
                ", downloadShowInterval=" + downloadShowInterval +
                ", appSize=" + appSize +
                ", appMd5='" + appMd5 + '\'' +
                ", downloadMinSpeed=" + downloadMinSpeed +
                ", downloadMaxSpeed=" + downloadMaxSpeed +
                ", downloadInitSpeed=" + downloadInitSpeed +
                ", downloadAddSpeed=" + downloadAddSpeed +
                ", downloadSubSpeed=" + downloadSubSpeed +
                ", downloadDelay=" + downloadDelay +
                ", playTotalCount=" + playTotalCount +
                ", notEnterCloudPlayInterval=" + notEnterCloudPlayInterval +
                ", delayPushDownloadDoneInterval=" + delayPushDownloadDoneInterval +
                ", versionUpdate=" + versionUpdate +
                ", isGameDefend=" + isGameDefend +
                ", gameDefendDesc='" + gameDefendDesc + '\'' +
                ", magnification='" + magnification + '\'' +
                ", isUnLimitedPlayTime=" + isUnLimitedPlayTime +
                ", downloadUrlCheckFailRetryCount=" + downloadUrlCheckFailRetryCount +
                ", downloadUrlPingFailRetryCount=" + downloadUrlPingFailRetryCount +
                ", downloadUrlPingFailRetryInterval=" + downloadUrlPingFailRetryInterval +
                ", isNewUser=" + isNewUser +
                ", localLoginSwitch=" + localLoginSwitch +
                ", inGamePaymentSwitch=" + inGamePaymentSwitch +
                ", automaticInstall=" + automaticInstall +
                ", downloadAction=" + downloadAction +
                ", compatibleScreen=" + compatibleScreen +
                ", pictureQualitySwitch=" + pictureQualitySwitch +
                ", networkStatusSwitch=" + networkStatusSwitch +
                ", cidPosition=" + cidPosition +
                ", channelGameList=" + channelGameList +
                '}';
    }

    /**
     * Static nested class, so an entry can be created without a UserInfo instance and holds no
     * reference to one. It carries per-entry identity, download and play settings that share names
     * with top-level fields, and nothing here copies values between the two levels.
     */
    public static class ChannelGameListBean {
        public int isDefault;
        public int channelId; // 多游戏平台号id， 单游戏时为默认0
        public String channelCode; // 多厅 gameCode
        public String customerId;
        public String bid;

        /**
         * These accessors read fields declared further down; Java lets a method refer to a field
         * declared anywhere in its class, so the order of members has no effect on behavior.
         */
        public int getPlayTotalCount() {
            return playTotalCount;
        }

        public void setPlayTotalCount(int playTotalCount) {
            this.playTotalCount = playTotalCount;
        }

        public long getNotEnterCloudPlayInterval() {
            return notEnterCloudPlayInterval;
        }

        public void setNotEnterCloudPlayInterval(long notEnterCloudPlayInterval) {
            this.notEnterCloudPlayInterval = notEnterCloudPlayInterval;
        }

        public long getDelayPushDownloadDoneInterval() {
            return delayPushDownloadDoneInterval;
        }

        public void setDelayPushDownloadDoneInterval(long delayPushDownloadDoneInterval) {
            this.delayPushDownloadDoneInterval = delayPushDownloadDoneInterval;
        }

        public String getMagnification() {
            return magnification;
        }

        public void setMagnification(String magnification) {
            this.magnification = magnification;
        }

        public int getIsGameDefend() {
            return isGameDefend;
        }

        public void setIsGameDefend(int isGameDefend) {
            this.isGameDefend = isGameDefend;
        }

        public String getGameDefendDesc() {
            return gameDefendDesc;
        }

        public void setGameDefendDesc(String gameDefendDesc) {
            this.gameDefendDesc = gameDefendDesc;
        }

        /**
         * The field declarations resume here after the first accessors; like the outer class,
         * every field is public and unchecked.
         */
        public String bidKey;
        public int gameId;
        public String pkgName;// 应用包名
        public String downloadUrl1;
        public String downloadUrl2;
        public String officialUrl;
        public String waitShowMsg;
        public int downloadShowInterval;
        public long appSize;
        public String appMd5;
        public long downloadMinSpeed;
        public long downloadMaxSpeed;
        public long downloadInitSpeed;
        public long downloadAddSpeed;
        public long downloadSubSpeed;
        public int downloadDelay;
        public int playTotalCount;
        public long notEnterCloudPlayInterval; //上次进入游戏的时间与当前时间的间隔时间
        public long delayPushDownloadDoneInterval; //安装游戏成功后，延迟多少毫秒时间发送下载完成事件
        public int isGameDefend;
        public String gameDefendDesc;
        public String magnification;  // 金币倍率 ， 如果不需要显示倍率则传递空

        /**
         * isDefault is a plain int, so an entry built without setting it keeps 0, and several
         * entries in one list may hold the same value; choosing among them is left to the code
         * that reads the list.
         */
        public int getIsDefault() {
            return isDefault;
        }

        public void setIsDefault(int isDefault) {
            this.isDefault = isDefault;
        }

        public int getChannelId() {
            return channelId;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public String getChannelCode() {
            return channelCode;
        }

        public void setChannelCode(String channelCode) {
            this.channelCode = channelCode;
        }

        public String getCustomerId() {
            return customerId;
        }

        public void setCustomerId(String customerId) {
            this.customerId = customerId;
        }

        public String getBid() {
            return bid;
        }

        public void setBid(String bid) {
            this.bid = bid;
        }

        public String getBidKey() {
            return bidKey;
        }

        public void setBidKey(String bidKey) {
            this.bidKey = bidKey;
        }

        public int getGameId() {
            return gameId;
        }

        public void setGameId(int gameId) {
            this.gameId = gameId;
        }

        public String getDownloadUrl1() {
            return downloadUrl1;
        }

        public void setDownloadUrl1(String downloadUrl1) {
            this.downloadUrl1 = downloadUrl1;
        }

        public String getDownloadUrl2() {
            return downloadUrl2;
        }

        public void setDownloadUrl2(String downloadUrl2) {
            this.downloadUrl2 = downloadUrl2;
        }

        public String getOfficialUrl() {
            return officialUrl;
        }

        public void setOfficialUrl(String officialUrl) {
            this.officialUrl = officialUrl;
        }

        public String getWaitShowMsg() {
            return waitShowMsg;
        }

        public void setWaitShowMsg(String waitShowMsg) {
            this.waitShowMsg = waitShowMsg;
        }

        public int getDownloadShowInterval() {
            return downloadShowInterval;
        }

        public void setDownloadShowInterval(int downloadShowInterval) {
            this.downloadShowInterval = downloadShowInterval;
        }

        public long getAppSize() {
            return appSize;
        }

        public void setAppSize(long appSize) {
            this.appSize = appSize;
        }

        public String getAppMd5() {
            return appMd5;
        }

        public void setAppMd5(String appMd5) {
            this.appMd5 = appMd5;
        }

        public long getDownloadMinSpeed() {
            return downloadMinSpeed;
        }

        public void setDownloadMinSpeed(long downloadMinSpeed) {
            this.downloadMinSpeed = downloadMinSpeed;
        }

        public long getDownloadMaxSpeed() {
            return downloadMaxSpeed;
        }

        public void setDownloadMaxSpeed(long downloadMaxSpeed) {
            this.downloadMaxSpeed = downloadMaxSpeed;
        }

        public long getDownloadInitSpeed() {
            return downloadInitSpeed;
        }

        public void setDownloadInitSpeed(long downloadInitSpeed) {
            this.downloadInitSpeed = downloadInitSpeed;
        }

        public long getDownloadAddSpeed() {
            return downloadAddSpeed;
        }

        public void setDownloadAddSpeed(long downloadAddSpeed) {
            this.downloadAddSpeed = downloadAddSpeed;
        }

        public long getDownloadSubSpeed() {
            return downloadSubSpeed;
        }

        public void setDownloadSubSpeed(long downloadSubSpeed) {
            this.downloadSubSpeed = downloadSubSpeed;
        }

        public int getDownloadDelay() {
            return downloadDelay;
        }

        public void setDownloadDelay(int downloadDelay) {
            this.downloadDelay = downloadDelay;
        }

        /**
         * pkgName exists only on entries; the outer record has a separate parserPkgName field, and
         * setting one never changes the other.
         */
        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        /**
         * Formats the entry in the same style as UserInfo.toString, with null strings shown as
         * 'null'. isGameDefend, gameDefendDesc and magnification are not printed, so they never
         * appear in the entry's text nor in the channelGameList part of the outer record's output.
         */
        @Override
        public String toString() {
            return "ChannelGameListBean{" +
                    "isDefault=" + isDefault +
                    ", channelId=" + channelId +
                    ", channelCode='" + channelCode + '\'' +
                    ", customerId='" + customerId + '\'' +
                    ", bid='" + bid + '\'' +
                    ", bidKey='" + bidKey + '\'' +
                    ", gameId=" + gameId +
                    ", pkgName='" + pkgName + '\'' +
                    ", downloadUrl1='" + downloadUrl1 + '\'' +
                    ", downloadUrl2='" + downloadUrl2 + '\'' +
                    ", officialUrl='" + officialUrl + '\'' +
                    ", waitShowMsg='" + waitShowMsg + '\'' +
                    ", downloadShowInterval=" + downloadShowInterval +
                    ", appSize=" + appSize +
                    ", appMd5='" + appMd5 + '\'' +
                    ", downloadMinSpeed=" + downloadMinSpeed +
                    ", downloadMaxSpeed=" + downloadMaxSpeed +
                    ", downloadInitSpeed=" + downloadInitSpeed +
                    ", downloadAddSpeed=" + downloadAddSpeed +
                    ", downloadSubSpeed=" + downloadSubSpeed +
                    ", downloadDelay=" + downloadDelay +
                    ", playTotalCount=" + playTotalCount +
                    ", notEnterCloudPlayInterval=" + notEnterCloudPlayInterval +
                    ", delayPushDownloadDoneInterval=" + delayPushDownloadDoneInterval +
                    '}';
        }
    }
}
