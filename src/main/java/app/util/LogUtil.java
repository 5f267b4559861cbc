/*
 * Routes app logging to utilcode's LogUtils, either with an explicit level and tag or through its
 * debug and error shortcuts.
 */
package app.util;

import com.blankj.utilcode.util.LogUtils;

/**
 * App log; hands on to utilcode's LogUtils.
 */
public class LogUtil {

    /**
     * type is an android.util.Log level such as Log.DEBUG, as GameHistoryCallback passes.
     */
    public static void log(int type, String tag, Object... contents) {
        LogUtils.log(type, tag, contents);
    }

    public static void debug(String tag, String msg) {
        LogUtils.dTag(tag, msg);
    }

    public static void print(String msg) {
        LogUtils.d(msg);
    }

    public static void error(String msg) {
        LogUtils.e(msg);
    }
}
