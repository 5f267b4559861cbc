package app.util;

import android.os.Vibrator;

/**
 * The vibrator service, fetched once by the first caller that needs it.
 */
public class VibrateUtils {

    /**
     * null until the first caller stores the service; readers must check it first.
     */
    public static Vibrator vibrator;
}
