package app.util;

import android.content.Context;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.StringUtils;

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
        return ConvertUtils.byte2FitMemorySize(speed) + "/s";
    }

    /** Local path of the file downloaded from url (the same path as e.c.a.a.a.b). */
    public static String getDownloadPath(String url) {
        return e.c.a.a.a.b(url);
    }

    /** IMEI of a SIM slot (the same as e.c.a.a.a.a(Context, int)). */
    public static String getImei(Context context, int slot) {
        return e.c.a.a.a.a(context, slot);
    }

    /** The channel SDK instance (the same as e.c.a.a.a.e()). */
    public static e.g.a.c.b_2 getSdkService() {
        return e.c.a.a.a.e();
    }

    public static void launchApp(String packageName) {
        com.blankj.utilcode.util.AppUtils.launchApp(packageName);
    }

    public static void installApk(String apkPath) {
        com.blankj.utilcode.util.AppUtils.installApp(apkPath);
    }
}
