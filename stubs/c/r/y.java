// Stand-in for the obfuscated R8-merged static helpers c.r.y: blankj utilcodex SizeUtils, ColorUtils, ObjectUtils,
// FileUtils (MD5), DeviceUtils, ScreenUtils, NetworkUtils, AppUtils and Volley's HttpHeaderParser; hands on to them.
package c.r;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

import java.io.File;
import java.util.Map;

public class y {

    /** dp to px. */
    public static int a(float dpValue) {
        return SizeUtils.dp2px(dpValue);
    }

    public static int a(int colorRes) {
        return ColorUtils.getColor(colorRes);
    }

    public static boolean a(Object obj) {
        return ObjectUtils.isNotEmpty(obj);
    }

    public static String a(File file) {
        return FileUtils.getFileMD5ToString(file);
    }

    public static String g(String filePath) {
        return FileUtils.getFileMD5ToString(filePath);
    }

    public static String a(Map<String, String> headers, String defaultCharset) {
        return HttpHeaderParser.parseCharset(headers, defaultCharset);
    }

    public static Cache.Entry a(NetworkResponse response) {
        return HttpHeaderParser.parseCacheHeaders(response);
    }

    /** Device id. */
    public static String c() {
        return DeviceUtils.getAndroidID();
    }

    public static String d() {
        return DeviceUtils.getMacAddress();
    }

    public static int e() {
        return ScreenUtils.getScreenHeight();
    }

    public static int f() {
        return ScreenUtils.getScreenWidth();
    }

    /** The network flag of the reports ("1" on Wi-Fi, "2" otherwise). */
    public static boolean h() {
        return NetworkUtils.isWifiConnected();
    }

    /** Opens the app's settings page. */
    public static void i() {
        AppUtils.launchAppDetailsSettings();
    }
}
