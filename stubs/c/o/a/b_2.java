// Stand-in for the obfuscated application-context getter c.o.a.b_2; hands on to blankj utilcodex Utils.getApp().
package c.o.a;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

public class b_2 {

    public static Context a() {
        return Utils.getApp();
    }
}
