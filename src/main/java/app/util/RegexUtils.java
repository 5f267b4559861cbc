package app.util;

/**
 * Regex checks; hands on to utilcode's RegexUtils.
 */
public class RegexUtils {

    public static boolean isUrl(CharSequence input) {
        // Only input that utilcode's URL pattern matches counts; null gives false.
        return com.blankj.utilcode.util.RegexUtils.isURL(input);
    }
}
