package com.privilin.hmcp.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class StringUtils {

    public static final String PLACEHOLDER = "%s";

    /**
     * Puts value in place of the first "%s" of the configured text. An empty text gives value
     * itself; a text without "%s" is returned unchanged.
     */
    public static String replaceString(String text, String value) {
        if (TextUtils.isEmpty(text)) {
            return value;
        }
        int index = text.indexOf(PLACEHOLDER);
        if (index < 0) {
            return text;
        }
        // Only the first "%s" is replaced. Later ones stay in the text.
        return text.substring(0, index) + value + text.substring(index + PLACEHOLDER.length());
    }

    /**
     * Removes tabs and line breaks, so a stack trace or reason fits in one event line.
     */
    public static String replaceSpecialStr(String str) {
        if (str == null) {
            return "";
        }
        // Characters are deleted, not turned into spaces, so words on either side of a break run
        // together.
        return str.replaceAll("[\t\r\n]", "");
    }

    public static String encodeToBase64String(String str) {
        if (str == null) {
            return "";
        }
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
