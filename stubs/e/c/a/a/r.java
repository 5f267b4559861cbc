// Stand-in for the obfuscated blankj run-on-UI-thread helper (e.c.a.a.r); hands on to
// com.blankj.utilcode.util.ThreadUtils.
package e.c.a.a;

import com.blankj.utilcode.util.ThreadUtils;

public class r {

    public static void a(Runnable runnable) {
        ThreadUtils.runOnUiThread(runnable);
    }
}
