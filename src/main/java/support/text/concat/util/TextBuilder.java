package support.text.concat.util;

import com.privilin.hmcp.utils.LogUtils;

/**
 * String concatenation helpers of the SDK's video views: builders that start with a text, and log
 * lines made of joined parts.
 */
public final class TextBuilder {

    private TextBuilder() {
    }

    public static StringBuilder of(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder begin(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder join(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }

    public static void log(String message, String value, String tag) {
        LogUtils.d(tag, message + value);
    }

    public static void logJoined(String message, String value, String tag) {
        LogUtils.i(tag, message + value);
    }

    public static void logDebug(String message, String value, String tag) {
        LogUtils.d(tag, message + value);
    }
}
