package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;

import java.io.File;

/**
 * String, resource, json and app helpers; hands on to utilcode.
 */
public class AppUtils {

    /** Value of a meta-data entry of the application in the manifest. */
    public static String getMetaValue(String key) {
        return MetaDataUtils.getMetaDataInApp(key);
    }

    public static boolean isEmpty(CharSequence s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean equals(CharSequence s1, CharSequence s2) {
        return StringUtils.equals(s1, s2);
    }

    public static String getString(int resId) {
        return StringUtils.getString(resId);
    }

    public static String getFormattedString(int resId, Object... formatArgs) {
        return StringUtils.getString(resId, formatArgs);
    }

    /** Whether text contains key. */
    public static boolean contains(String key, String text) {
        // The key comes first and the text second; a null text throws NullPointerException.
        return text.contains(key);
    }

    /** String value of key in a json object text; "" where it is missing. */
    public static String getJsonValue(String json, String key) {
        return JsonUtils.getString(json, key);
    }

    /** Int value of key in a json object text; -1 where it is missing. */
    public static int getJsonInt(String json, String key) {
        return JsonUtils.getInt(json, key);
    }

    /** Download speed in bytes per second, e.g. "1.500MB/s". */
    public static String formatSpeed(long speed) {
        // e.g. 1572864 bytes per second gives "1.500MB/s", since utilcode divides by 1024.
        return ConvertUtils.byte2FitMemorySize(speed) + "/s";
    }

    /** Local path of the file downloaded from url: its last path segment in the download dir. */
    public static String getDownloadPath(String url) {
        // The name is the text after the last '/', e.g. ".../game.apk" gives game.apk in the
        // download dir; a URL with no '/' is used whole.
        return new File(PathUtils.getExternalAppDownloadPath(), url.substring(url.lastIndexOf('/') + 1)).getPath();
    }

    /** IMEI of a SIM slot; "" where the system does not give it out. */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context, int slot) {
        try {
            // getImei(int) exists from Android O; newer systems refuse it to ordinary apps by
            // throwing SecurityException, which gives "".
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei(slot);
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The channel SDK instance. */
    public static e.g.a.c.b_2 getSdkService() {
        return e.g.a.b_2.a;
    }

    /** A full-screen display, longer than 16:9 (selects the "*_all" images). */
    public static boolean isFullScreenDisplay() {
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        // The long side is divided by the short side, so orientation does not matter. For example,
        // 2340x1080 gives 2.17, above 1.78, so it counts as full screen. 1920x1080 is exactly
        // 16:9, so it does not.
        return (float) Math.max(width, height) / Math.min(width, height) > 16f / 9f;
    }

    public static void launchApp(String packageName) {
        com.blankj.utilcode.util.AppUtils.launchApp(packageName);
    }

    public static void installApk(String apkPath) {
        com.blankj.utilcode.util.AppUtils.installApp(apkPath);
    }
}
