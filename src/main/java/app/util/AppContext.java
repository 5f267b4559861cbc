package app.util;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * The application context; hands on to utilcode's Utils.getApp().
 */
public class AppContext {

    public static Context get() {
        return Utils.getApp();
    }
}
