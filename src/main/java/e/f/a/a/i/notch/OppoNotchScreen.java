/*
 * Detects a notch through a package-manager system feature and sizes it from a system property
 * that holds two corner points. enableNotchMode does nothing. applyNotchInset parses the property
 * and pads the decor view, and falls back to zero padding when the property is missing or
 * malformed.
 */
package e.f.a.a.i.notch;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Method;

public class OppoNotchScreen implements NotchScreen {
    @Override
    public boolean hasNotch(Activity activity) {
        boolean ret = false;
        try {
            PackageManager pm = activity.getPackageManager();
            // Any Throwable from the lookup leaves the result false.
            ret = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Throwable t) {
        }
        return ret;
    }

    @Override
    public void enableNotchMode(Activity activity) {
    }

    @Override
    public void applyNotchInset(Activity activity) {
        int[] notchSize = new int[2];
        String val = "";
        try {
            Class SystemPropertiesClz = Class.forName("android.os.SystemProperties");
            Method get = SystemPropertiesClz.getMethod("get", String.class);
            // get is static, and the class can't be instantiated
            val = (String) get.invoke(null, "ro.oppo.screen.heteromorphism");
        } catch (Throwable t) {
        }
        // The value is read as "leftX,leftY:rightX,rightY". For example, "324,0:756,80" gives a
        // width of 432 and a height of 80. A missing colon or comma, or a non-number, throws
        // before either slot is written, so both stay 0.
        if (!TextUtils.isEmpty(val)) {
            try {
                String[] split = val.split(":");
                String[] leftSize = split[0].split(",");
                String[] rightSize = split[1].split(",");
                int leftX = Integer.parseInt(leftSize[0]);
                int leftY = Integer.parseInt(leftSize[1]);
                int rightX = Integer.parseInt(rightSize[0]);
                int rightY = Integer.parseInt(rightSize[1]);
                notchSize[0] = rightX - leftX;
                notchSize[1] = rightY - leftY;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        View contentView = activity.getWindow().getDecorView();
        // Both branches use the height: portrait pads the top by it, and any other orientation
        // pads the left by it.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            contentView.setPadding(0, notchSize[1], 0, 0);
        } else {
            contentView.setPadding(notchSize[1], 0, 0, 0);
        }
        contentView.setBackgroundColor(Color.BLACK);
    }
}
