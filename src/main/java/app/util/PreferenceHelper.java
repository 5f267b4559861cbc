package app.util;

import com.blankj.utilcode.util.SPUtils;

/**
 * Shared preferences of the app; hands on to utilcode's SPUtils.
 */
public class PreferenceHelper {

    public final SPUtils sp;

    public PreferenceHelper(SPUtils sp) {
        this.sp = sp;
    }

    /** The default preferences file. */
    public static PreferenceHelper getInstance() {
        // Each call makes a new wrapper. SPUtils keeps one instance per file name, so wrappers of
        // the same file share their data.
        return new PreferenceHelper(SPUtils.getInstance());
    }

    /** The preferences file with this name. */
    public static PreferenceHelper getInstance(String spName) {
        return new PreferenceHelper(SPUtils.getInstance(spName));
    }

    public String getString(String key) {
        // utilcode gives "" for a missing key.
        return sp.getString(key);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void put(String key, String value) {
        sp.put(key, value);
    }

    public void put(String key, int value) {
        sp.put(key, value);
    }
}
