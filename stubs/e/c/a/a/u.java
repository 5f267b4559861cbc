// Stand-in for the obfuscated blankj ToastUtils.showShort (e.c.a.a.u); hands on to com.blankj.utilcode.util.ToastUtils.
package e.c.a.a;

import com.blankj.utilcode.util.ToastUtils;

public class u {

    public static void a(CharSequence text) {
        ToastUtils.showShort(text);
    }
}
