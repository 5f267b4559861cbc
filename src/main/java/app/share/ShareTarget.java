package app.share;

import android.app.Activity;

/**
 * Share destination of a saved screenshot.
 */
public interface ShareTarget {

    /**
     * Shares the picture saved as path/name from the activity.
     */
    void handle(Activity activity, String path, String name);
}
