/*
 * Handles the notch through a vendor's hidden utility and layout extension classes, all reached by
 * reflection. hasNotch queries the utility. enableNotchMode wraps the window attributes in
 * LayoutParamsEx and adds a flag, and applyNotchInset passes that same flag to clearHwFlags
 * through the same kind of wrapper. Neither method pads any view. Each reflective failure is
 * printed and otherwise ignored.
 */
package e.f.a.a.i.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

@TargetApi(26)
public class HuaweiNotchScreen implements NotchScreen {
    @Override
    public boolean hasNotch(Activity activity) {
        boolean hasNotchInScreen = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is static, so the Class passed as the receiver is ignored. A
            // missing class or a null result ends in the catch and returns false.
            hasNotchInScreen = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNotchInScreen;
    }

    @Override
    public void enableNotchMode(Activity activity) {
        Window window = activity.getWindow();
        // With no window there are no attributes to wrap, so the method returns without doing
        // anything.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Object layoutParamsExObj = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class).newInstance(layoutParams);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, 0x00010000);   // FLAG_NOTCH_SUPPORT 允许应用前往“挖孔屏”区域
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyNotchInset(Activity activity) {
        Window window = activity.getWindow();
        // Same null-window guard as enableNotchMode.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Object layoutParamsExObj = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class).newInstance(layoutParams);
            Method method = layoutParamsExCls.getMethod("clearHwFlags", int.class);
            method.invoke(layoutParamsExObj, 0x00010000);   // FLAG_NOTCH_SUPPORT 允许应用前往“挖孔屏”区域
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
