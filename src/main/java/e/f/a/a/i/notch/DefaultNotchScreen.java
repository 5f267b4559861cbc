/*
 * Fallback NotchScreen that reports no notch and whose enable and inset methods do nothing at all.
 */
package e.f.a.a.i.notch;

import android.app.Activity;

public class DefaultNotchScreen implements NotchScreen {
    @Override
    public boolean hasNotch(Activity activity) {
        return false;
    }

    @Override
    public void enableNotchMode(Activity activity) {

    }

    @Override
    public void applyNotchInset(Activity activity) {
    }
}
