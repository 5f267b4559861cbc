/*
 * Handles the notch by reading a system property for the notch flag, adding extra window flags,
 * and padding the decor view by a notch size taken from framework dimension resources. Every step
 * goes through reflection or resource lookups and swallows failures. On a device without these
 * hidden APIs or resources, the result is no notch, no flag and zero padding.
 */
package e.f.a.a.i.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Method;

@TargetApi(26)
public class DimenNotchScreen implements NotchScreen {
    @Override
    public boolean hasNotch(Activity activity) {
        boolean ret = false;
        try {
            Class FtFeatureClz = Class.forName("android.os.SystemProperties");
            Method get = FtFeatureClz.getMethod("getInt", String.class, int.class);
            // getInt is static, so the receiver is null. Only a value of exactly 1 counts as a
            // notch. Any Throwable, including a missing class or method, leaves the result false.
            int hasNotch = (int) get.invoke(null, "", 0);
            ret = (hasNotch == 1);
        } catch (Throwable t) {
        }
        return ret;
    }

    @Override
    public void enableNotchMode(Activity activity) {
        Window window = activity.getWindow();
        try {
            Method method = Window.class.getMethod("addExtraFlags", int.class);
            // Calls a hidden Window method through reflection; a missing method is swallowed and
            // the window stays unchanged.
            method.invoke(window, 0x700);
        } catch (Exception e) {
        }
    }

    @Override
    public void applyNotchInset(Activity activity) {
        int[] notchSize = new int[4];
        int[] size = new int[2];
        int resId = activity.getResources().getIdentifier("notch_width", "dimen", "android");
        // getIdentifier returns 0 when the framework has no such dimen, and that becomes a size of
        // 0.
        if (resId > 0) {
            size[0] = activity.getResources().getDimensionPixelSize(resId);
        } else {
            size[0] = 0;
        }
        resId = activity.getResources().getIdentifier("notch_height", "dimen",
                "android");
        if (resId > 0) {
            size[1] = activity.getResources().getDimensionPixelSize(resId);
        } else {
            size[1] = 0;
        }
        // Landscape pads the left by the width and portrait pads the top by the height. Any other
        // requested orientation, such as unspecified, stores the height but then takes the
        // left-padding branch with width 0, so there is no padding.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            notchSize[0] = size[0];
        } else {
            notchSize[1] = size[1];
        }
        View contentView = activity.getWindow().getDecorView();
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            contentView.setPadding(0, notchSize[1], 0, 0);
        } else {
            contentView.setPadding(notchSize[0], 0, 0, 0);
        }
        contentView.setBackgroundColor(Color.BLACK);
    }
}
