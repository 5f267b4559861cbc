package app.util;

import android.app.Activity;

/**
 * Activity helpers; hands on to utilcode's ActivityUtils.
 */
public class ActivityUtils {

    /** The activity on top of the app's stack. */
    public static Activity getTopActivity() {
        return com.blankj.utilcode.util.ActivityUtils.getTopActivity();
    }
}
