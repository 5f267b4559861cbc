/*
 * Asks a vendor feature class, through reflection, whether the notch feature is supported, and
 * pads the decor view by a fixed notch size scaled by density. enableNotchMode does nothing, so
 * only applyNotchInset changes the window.
 */
package e.f.a.a.i.notch;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

public class FtNotchScreen implements NotchScreen {
    @Override
    public boolean hasNotch(Activity activity) {
        boolean ret = false;
        try {
            Class FtFeatureClz = Class.forName("android.util.FtFeature");
            Method get = FtFeatureClz.getMethod("isFtFeatureSupport", int.class);
            Object ftFeatureObj = FtFeatureClz.newInstance();
            int FT_FEATURE_SCREEN_NOTCH = 0x00000020;
            // isFtFeatureSupport is called on a fresh instance. Any exception, including a missing
            // class or a null result, is logged and leaves the result false.
            ret = (boolean) get.invoke(ftFeatureObj, FT_FEATURE_SCREEN_NOTCH);
        } catch (Exception e) {
            Log.e("tag", "get error() ", e);
        }
        return ret;
    }

    @Override
    public void enableNotchMode(Activity activity) {
    }

    @Override
    public void applyNotchInset(Activity activity) {
        int[] notchSize = new int[4];
        int[] size = new int[2];
        // 100dp x 27dp
        size[0] = (int) (activity.getResources().getDisplayMetrics().density * 100.0F);
        // The int cast truncates. At density 2.75 the width is 275 px and the height is 74 px,
        // from 74.25 truncated.
        size[1] = (int) (activity.getResources().getDisplayMetrics().density * 27.0F);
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
