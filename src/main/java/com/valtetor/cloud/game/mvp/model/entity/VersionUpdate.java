package com.valtetor.cloud.game.mvp.model.entity;

/**
 * The app version the user info offers as an update: its name, APK url and the APK's md5.
 */
public class VersionUpdate {

    public String versionName;
    public String url;
    public String md5;

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public String toString() {
        // The url and md5 are included, so a logged update shows which file it is.
        return "VersionUpdate{versionName='" + versionName + "', url='" + url + "', md5='" + md5 + "'}";
    }
}
