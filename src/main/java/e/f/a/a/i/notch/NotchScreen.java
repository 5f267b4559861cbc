/*
 * Per-device notch strategy: detect a notch, enable notch mode, apply insets.
 */
package e.f.a.a.i.notch;

import android.app.Activity;

public interface NotchScreen {
    boolean hasNotch(Activity activity);

    void enableNotchMode(Activity activity);

    void applyNotchInset(Activity activity);
}
