/*
 * Gathers device, app, account and network details into an ordered list, appends the caller's
 * params, and posts the list as an event report through RequestBuilder's shared Volley queue. The
 * two static fields are computed once, when the class loads. ReportRequest encodes the list into
 * the request body, and ReportResponseListener and ReportErrorListener only log the outcome.
 * RequestBuilder.init must have run first, or reportEvent throws NullPointerException before
 * anything is sent.
 */
package app.net.api;

import android.os.Build;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.valtetor.cloud.game.MicroApp;

import app.game.model.userinfo.UserInfoStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

public class ErrorReporter {

    public static final String sdkVersion;
    /**
     * Manufacturer, a dash, then the model with all whitespace removed: "Acme" and " X 10 " give
     * "Acme-X10". A null model gives "Acme-".
     */
    public static final String deviceModel = Build.MANUFACTURER + "-" + (Build.MODEL == null ? "" : Build.MODEL.trim().replaceAll("\\s*", ""));

    static {
        // Holds the package name returned by AppUtils.getAppPackageName().
        sdkVersion = AppUtils.getAppPackageName();
    }

    /**
     * 错误和信息上报
     *
     * @param errId  错误码
     * @param params 参数
     */
    public static void reportEvent(int errId, final String... params) {

        // The order of the adds below is the order the list reaches Encoder.encodeReport, and the
        // caller's params always come last.
        List msg = new ArrayList();

        // An errId of 42 gives "C42".
        msg.add(String.format("C%d", errId)); //上报id
        msg.add(UserInfoStore.instance.getAccountOrDeviceId()); // 用户id
        msg.add("Android"); //系统
        msg.add(Build.VERSION.RELEASE); //系统版本
        msg.add(deviceModel); //手机型号

        // Stays empty if no address qualifies or if the enumeration throws SocketException.
        String ipAddress = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            LinkedList<InetAddress> addresses = new LinkedList<>();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        // addFirst reverses the order. Interfaces A(a1, a2) then B(b1) give b1,
                        // a2, a1, so the loop below checks the last interface's last address
                        // first.
                        addresses.addFirst(inetAddresses.nextElement());
                    }
                }
            }
            // The first address whose text has no ':' wins, which skips IPv6 forms.
            for (InetAddress address : addresses) {
                if (!address.isLoopbackAddress()) {
                    String hostAddress = address.getHostAddress();
                    // IPv4 only
                    if (hostAddress.indexOf(':') < 0) {
                        ipAddress = hostAddress;
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        msg.add(ipAddress); // ipAddr 客户端ip地址
        String imei1 = SPUtils.getInstance("device_info").getString("imei1");
        // When the stored imei1 is empty, the IMEI of SIM slot 0 is sent instead. imei2 uses slot 1.
        msg.add(StringUtils.isEmpty(imei1) ? app.util.AppUtils.getImei(Utils.getApp(), 0) : imei1); //设备ID 1(imei)
        String imei2 = SPUtils.getInstance("device_info").getString("imei2");
        msg.add(StringUtils.isEmpty(imei2) ? app.util.AppUtils.getImei(Utils.getApp(), 1) : imei2); //设备ID 2(imei)
        msg.add(DeviceUtils.getMacAddress());
        msg.add(SPUtils.getInstance("device_info").getString("oaid")); // oaid设备ID
        msg.add(MicroApp.instance.channelId);
        msg.add(sdkVersion);
        msg.add(AppUtils.getAppVersionName());
        msg.add(AppUtils.getAppVersionCode() + ""); // version_id  版本号id
        // The account or device id is added a second time; the first copy is the second field.
        msg.add(UserInfoStore.instance.getAccountOrDeviceId());  // 用户id
        msg.add(UserInfoStore.instance.getBid());
        msg.add(MicroApp.instance.clientBizId);
        // "1" when Wi-Fi is connected, "2" otherwise, including when there is no network.
        msg.add(NetworkUtils.isWifiConnected() ? "1" : "2");
        msg.add("14"); // 厂商id
        msg.add("gmc");
        msg.add("com.example.game"); // 游戏包名
        // When no params are passed, the empty array adds nothing.
        msg.addAll(Arrays.asList(params));

        RequestBuilder requestBuilder = RequestBuilder.getInstance();
        // The server base comes from the "cloudgame.server" system property, or the default when
        // it is unset; "/rpt2" is appended.
        LogUtils.d("--reportEvent ---> " + errId + " ; " + System.getProperty("cloudgame.server", "https://report.example") + "/rpt2");
        // Method 1 is POST. The response listener keeps errId only for its log line.
        Request<String> request = new ReportRequest(requestBuilder, 1, System.getProperty("cloudgame.server", "https://report.example") + "/rpt2",
                new ReportResponseListener(requestBuilder, errId), new ReportErrorListener(requestBuilder), msg);
        // 5000 ms timeout and one retry; with backoff multiplier 1, Volley doubles the timeout to
        // 10000 ms for the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        RequestQueue queue = requestBuilder.requestQueue;
        if (queue == null) {
            throw new NullPointerException("request queue can`t be null");
        }
        queue.add(request);
    }
}
