/*
 * Holds download and install guide settings as sixteen public fields, each paired with a getter
 * and a setter that read or write that same field without any checks. Nine values are kept as
 * strings and seven as longs. Nothing here reads, combines or validates the values, so their
 * meaning, and any relation between them, rests with the code that fills and reads this object.
 */
package com.valtetor.cloud.game.mvp.model.entity;

/**
 * @describe:下载安装引导信息实体类
 */
public class DownloadInstallGuide {
    /**
     * The switch and flag fields are strings rather than booleans, so callers compare them against
     * whatever string values the data carries, and a field that was never set is null.
     */
    public String downloadGuideSwitch;
    public String pauseDownloadSwitch;
    public String speedUpSwitch;
    public String automaticDownload;
    public String installGuideSwitch;
    public String isRemind;
    /**
     * The three message strings are kept exactly as given, with no formatting or default text
     * applied here.
     */
    public String downloadMsg;
    public String installGuideMsg;
    public String downloadGuideMsg;
    /**
     * Numeric fields default to 0 when never set, so a reader cannot tell an absent value from an
     * explicit zero.
     */
    public long downloadSubSpeed;
    public long downloadAddSpeed;
    public long downloadDelay;
    public long intervalTime;
    /**
     * Initial, maximum and minimum speeds are stored independently, and nothing here keeps min at
     * or below max or the initial speed between them.
     */
    public long downloadInitSpeed;
    public long downloadMaxSpeed;
    public long downloadMinSpeed;

    /**
     * Getters return the stored field as is, the same value that direct access to the public field
     * gives.
     */
    public String getAutomaticDownload() {
        return automaticDownload;
    }

    public long getDownloadAddSpeed() {
        return downloadAddSpeed;
    }

    public long getDownloadDelay() {
        return downloadDelay;
    }

    public String getDownloadGuideMsg() {
        return downloadGuideMsg;
    }

    public String getDownloadGuideSwitch() {
        return downloadGuideSwitch;
    }

    public long getDownloadInitSpeed() {
        return downloadInitSpeed;
    }

    public long getDownloadMaxSpeed() {
        return downloadMaxSpeed;
    }

    public long getDownloadMinSpeed() {
        return downloadMinSpeed;
    }

    public String getDownloadMsg() {
        return downloadMsg;
    }

    public long getDownloadSubSpeed() {
        return downloadSubSpeed;
    }

    public String getInstallGuideMsg() {
        return installGuideMsg;
    }

    public String getInstallGuideSwitch() {
        return installGuideSwitch;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    public String getIsRemind() {
        return isRemind;
    }

    public String getPauseDownloadSwitch() {
        return pauseDownloadSwitch;
    }

    public String getSpeedUpSwitch() {
        return speedUpSwitch;
    }

    /**
     * These setters return void, unlike the chaining setters of BaseResp, so they cannot be
     * chained.
     */
    public void setAutomaticDownload(String automaticDownload) {
        this.automaticDownload = automaticDownload;
    }

    public void setDownloadAddSpeed(long downloadAddSpeed) {
        this.downloadAddSpeed = downloadAddSpeed;
    }

    public void setDownloadDelay(long downloadDelay) {
        this.downloadDelay = downloadDelay;
    }

    public void setDownloadGuideMsg(String downloadGuideMsg) {
        this.downloadGuideMsg = downloadGuideMsg;
    }

    public void setDownloadGuideSwitch(String downloadGuideSwitch) {
        this.downloadGuideSwitch = downloadGuideSwitch;
    }

    public void setDownloadInitSpeed(long downloadInitSpeed) {
        this.downloadInitSpeed = downloadInitSpeed;
    }

    public void setDownloadMaxSpeed(long downloadMaxSpeed) {
        this.downloadMaxSpeed = downloadMaxSpeed;
    }

    public void setDownloadMinSpeed(long downloadMinSpeed) {
        this.downloadMinSpeed = downloadMinSpeed;
    }

    public void setDownloadMsg(String downloadMsg) {
        this.downloadMsg = downloadMsg;
    }

    public void setDownloadSubSpeed(long downloadSubSpeed) {
        this.downloadSubSpeed = downloadSubSpeed;
    }

    public void setInstallGuideMsg(String installGuideMsg) {
        this.installGuideMsg = installGuideMsg;
    }

    public void setInstallGuideSwitch(String installGuideSwitch) {
        this.installGuideSwitch = installGuideSwitch;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setIsRemind(String isRemind) {
        this.isRemind = isRemind;
    }

    public void setPauseDownloadSwitch(String pauseDownloadSwitch) {
        this.pauseDownloadSwitch = pauseDownloadSwitch;
    }

    public void setSpeedUpSwitch(String speedUpSwitch) {
        this.speedUpSwitch = speedUpSwitch;
    }
}
