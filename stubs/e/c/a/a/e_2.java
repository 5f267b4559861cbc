// Stand-in for blankj utilcodex's BusUtils (e.c.a.a.e_2), whose subscriber index needs its build plugin: a tag ->
// subscriber-method table and delivery on the main thread.
package e.c.a.a;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus (the name of blankj's BusUtils, whose subscriber index needs a build plugin). A posted tag
 * and its value go to the methods paired with the tag below, on every registered object that has one, on the
 * main thread. A null value calls the method with no parameter.
 */
public class e_2 {

    /** Tag to subscriber methods, as "DeclaringClass.method". */
    public static final Map<String, List<String>> SUBSCRIBERS = new HashMap<>();

    static {
        SUBSCRIBERS.put("receive_pay", Arrays.asList("ZennoRioActivity.receivePay"));
        SUBSCRIBERS.put("screen_cap", Arrays.asList("ZennoRioActivity.saveScreenCap"));
        SUBSCRIBERS.put("system_share", Arrays.asList("ZennoRioActivity.startShare"));
        SUBSCRIBERS.put("permission_request", Arrays.asList("ZennoRioActivity.startPermissionRequest"));
        SUBSCRIBERS.put("server_busy", Arrays.asList("ZennoRioActivity.serverBusy"));
        SUBSCRIBERS.put("upload_pic", Arrays.asList("ZennoRioActivity.uploadPic"));
        SUBSCRIBERS.put("verify_fail", Arrays.asList("ZennoRioActivity.showVerifyFailDialog"));
        SUBSCRIBERS.put("download_progress", Arrays.asList("ZennoRioActivity.receiveDownloadProgress",
                "ExitDialog.receiveDownloadProgress", "QueueDialog.receiveDownloadProgress",
                "InfoPopUtils.updateProgress"));
        SUBSCRIBERS.put("download_speed", Arrays.asList("ZennoRioActivity.receiveDownloadSpeed"));
        SUBSCRIBERS.put("update_progress", Arrays.asList("UpdateDialog.receiveDownloadProgress"));
        SUBSCRIBERS.put("start_download", Arrays.asList("ZennoRioActivity.startDownloadTask"));
        SUBSCRIBERS.put("network_change", Arrays.asList("MCGDownloadService.receiverNetChange"));
        SUBSCRIBERS.put("no_disk_space", Arrays.asList("ZennoRioActivity.showNoDiskSpaceDialog"));
        SUBSCRIBERS.put("zenno_rio_latency", Arrays.asList("ZennoRioActivity.receiveZennoRioLatency"));
        SUBSCRIBERS.put("install_apk", Arrays.asList("ZennoRioActivity.showGameTip"));
        SUBSCRIBERS.put("net_state_pool", Arrays.asList("ZennoRioActivity.receiveNetStatePool"));
        SUBSCRIBERS.put("net_unavailable_progress", Arrays.asList("NetUnavailableDialog.receiveNetUnavailableProgress"));
    }

    public static void b(String tag) {
        b_2.a.a(tag, null);
    }

    public static final class b_2 {
        public static final b_2 a = new b_2();

        public final CopyOnWriteArrayList<Object> registered = new CopyOnWriteArrayList<>();
        public final Handler mainHandler = new Handler(Looper.getMainLooper());

        public void b(Object subscriber) {
            registered.addIfAbsent(subscriber);
        }

        public void c(Object subscriber) {
            registered.remove(subscriber);
        }

        public void a(final String tag, final Object value) {
            final List<String> methods = SUBSCRIBERS.get(tag);
            if (methods == null) {
                return;
            }
            Runnable delivery = new Runnable() {
                @Override
                public void run() {
                    for (Object subscriber : registered) {
                        // Subscribers are matched by public method name and the simple name of the
                        // declaring class against the fixed table, not by BusUtils's @Bus
                        // annotation. A method declared in a superclass therefore matches only
                        // under that superclass's name.
                        for (Method method : subscriber.getClass().getMethods()) {
                            if (methods.contains(method.getDeclaringClass().getSimpleName() + "." + method.getName())
                                    && method.getParameterCount() == (value == null ? 0 : 1)) {
                                invoke(method, subscriber, value);
                            }
                        }
                    }
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                delivery.run();
            } else {
                mainHandler.post(delivery);
            }
        }

        public void invoke(Method method, Object subscriber, Object value) {
            try {
                if (value == null) {
                    method.invoke(subscriber);
                } else {
                    method.invoke(subscriber, value);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }
    }
}
