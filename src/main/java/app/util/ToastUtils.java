/*
 * Shows short or long toasts by forwarding the text to utilcode's ToastUtils of the same name.
 */
package app.util;

/**
 * Toasts; hands on to utilcode's ToastUtils.
 */
public class ToastUtils {

    public static void showShort(CharSequence text) {
        com.blankj.utilcode.util.ToastUtils.showShort(text);
    }

    public static void showLong(CharSequence text) {
        com.blankj.utilcode.util.ToastUtils.showLong(text);
    }
}
