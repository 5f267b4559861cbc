// Stand-in for the obfuscated blankj SPUtils (e.c.a.a.p); hands on to com.blankj.utilcode.util.SPUtils.
package e.c.a.a;

import com.blankj.utilcode.util.SPUtils;

public class p {
    public final SPUtils sp;

    public p(SPUtils sp) {
        this.sp = sp;
    }

    public static p a() {
        return new p(SPUtils.getInstance());
    }

    public static p c(String spName) {
        return new p(SPUtils.getInstance(spName));
    }

    public int a(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public boolean a(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public boolean a(String key) {
        return sp.getBoolean(key);
    }

    public String a(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public String b(String key) {
        return sp.getString(key);
    }

    public void b(String key, boolean value) {
        sp.put(key, value);
    }

    public void b(String key, int value) {
        sp.put(key, value);
    }
}
