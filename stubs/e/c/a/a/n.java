// Stand-in for the obfuscated blankj RegexUtils.isURL (e.c.a.a.n); hands on to com.blankj.utilcode.util.RegexUtils.
package e.c.a.a;

import com.blankj.utilcode.util.RegexUtils;

public class n {

    public static boolean a(CharSequence input) {
        return RegexUtils.isURL(input);
    }
}
