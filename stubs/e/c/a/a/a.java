// Stand-in for the obfuscated (R8-merged) blankj utilcodex helpers AppUtils/StringUtils/ActivityUtils and a
// few small app helpers under the name e.c.a.a.a; hands on to com.blankj.utilcode.util.
package e.c.a.a;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;

import java.io.File;

public class a {

    public static String a(int resId) {
        return StringUtils.getString(resId);
    }

    public static String a(int resId, Object... formatArgs) {
        return StringUtils.getString(resId, formatArgs);
    }

    public static boolean a(CharSequence s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean a(CharSequence s1, CharSequence s2) {
        return StringUtils.equals(s1, s2);
    }

    /** Download speed in bytes per second, e.g. "1.500MB/s". */
    public static String a(long speed) {
        return ConvertUtils.byte2FitMemorySize(speed) + "/s";
    }

    /** IMEI of a SIM slot; "" where the system does not give it out. */
    @SuppressLint("MissingPermission")
    public static String a(Context context, int slot) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei(slot);
        } catch (SecurityException e) {
            return "";
        }
    }

    public static Intent a(File apkFile) {
        return IntentUtils.getInstallAppIntent(apkFile);
    }

    public static void a() {
        AppUtils.exitApp();
    }

    /** Local path of the file downloaded from url: its last path segment in the download dir. */
    public static String b(String url) {
        return new File(m.a(), url.substring(url.lastIndexOf('/') + 1)).getPath();
    }

    public static boolean b(Activity activity) {
        return ActivityUtils.isActivityAlive(activity);
    }

    public static String b() {
        return AppUtils.getAppPackageName();
    }

    public static int c() {
        return AppUtils.getAppVersionCode();
    }

    public static String d() {
        return AppUtils.getAppVersionName();
    }

    public static void d(String apkPath) {
        AppUtils.installApp(apkPath);
    }

    public static boolean e(String packageName) {
        return AppUtils.isAppInstalled(packageName);
    }

    /** The channel SDK instance. */
    public static e.g.a.c.b_2 e() {
        return e.g.a.b_2.a;
    }

    /** A full-screen display, longer than 16:9 (selects the "*_all" images). */
    public static boolean f() {
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        return (float) Math.max(width, height) / Math.min(width, height) > 16f / 9f;
    }

    public static void f(String packageName) {
        AppUtils.launchApp(packageName);
    }
}
