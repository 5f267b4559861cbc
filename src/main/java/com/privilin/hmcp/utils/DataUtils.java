/*
 * Wraps one private shared-preferences file in a lazily created process-wide instance that stores
 * long values by key.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the SDK keeps across sessions, in its own shared preferences.
 */
public class DataUtils {
    private static final String PREFERENCES_NAME = "privilin_hmcp_data";
    private static DataUtils sInstance;

    private final SharedPreferences mPreferences;

    private DataUtils(Context context) {
        // The application context is used instead of the one passed in, so the long-lived instance
        // does not hold on to an activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; after that the context
     * argument is ignored.
     */
    public static synchronized DataUtils getSharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataUtils(context);
        }
        return sInstance;
    }

    public long getPreferences(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public void putPreferences(String key, long value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        mPreferences.edit().putLong(key, value).apply();
    }
}
