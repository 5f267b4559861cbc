// Stand-in for the obfuscated blankj PathUtils (e.c.a.a.m): the app's download dir; hands on to
// com.blankj.utilcode.util.PathUtils.
package e.c.a.a;

import com.blankj.utilcode.util.PathUtils;

public class m {

    public static String a() {
        return PathUtils.getExternalAppDownloadPath();
    }
}
