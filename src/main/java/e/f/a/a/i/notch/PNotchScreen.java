/*
 * Sets and checks the display cutout through the window of the activity passed in, doing nothing,
 * or answering false, while that activity has no window. The check reads the cutout from the decor
 * view's root insets. The two mode setters write opposite cutout modes into the window attributes,
 * so the last call wins.
 */
package e.f.a.a.i.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Android 9 and later: the display cutout API of the platform.
 */
@TargetApi(28)
public class PNotchScreen implements NotchScreen {
    @Override
    public boolean hasNotch(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }
        // Root insets are null until the decor view is attached, so before the window shows this
        // answers false even on a notched screen.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    @Override
    public void enableNotchMode(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 允许应用前往“挖孔屏”区域
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(layoutParams);
    }

    @Override
    public void applyNotchInset(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 内容留在“挖孔屏”区域之外
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        window.setAttributes(layoutParams);
    }
}
