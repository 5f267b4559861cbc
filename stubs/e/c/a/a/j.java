// Stand-in for the obfuscated blankj LogUtils (e.c.a.a.j); hands on to com.blankj.utilcode.util.LogUtils.
package e.c.a.a;

import com.blankj.utilcode.util.LogUtils;

public class j {

    public static void a(int type, String tag, Object... contents) {
        LogUtils.log(type, tag, contents);
    }

    public static void a(Object... contents) {
        LogUtils.d(contents);
    }

    public static void a(String msg) {
        LogUtils.d(msg);
    }

    public static void b(String msg) {
        LogUtils.e(msg);
    }
}
