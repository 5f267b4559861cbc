package com.privilin.hmcp.utils;

/**
 * Joystick axis values (-1..1) against the unit circle of the PC stick.
 */
public class TrackBallUtil {

    /**
     * @return true while the point (x, y) lies within the unit circle
     */
    public static boolean distencePC(float x, float y) {
        // Points exactly on the circle count as inside.
        return x * x + y * y <= 1.0f;
    }

    /**
     * The point (x, y) moved onto the unit circle along its direction, as {x, y} texts.
     */
    public static String[] getPCdistence(float x, float y) {
        // Example: (1, 1) gives 0.70710677 for each value. (0, 0) divides by zero and gives "NaN".
        double distance = Math.sqrt(x * x + y * y);
        return new String[]{String.valueOf((float) (x / distance)), String.valueOf((float) (y / distance))};
    }
}
