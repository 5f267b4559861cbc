/*
 * Builds a static table once, at class load, that translates Android KeyEvent codes into Windows
 * virtual-key codes. Lookups return 0 for keys not in the table.
 */
package com.privilin.hmcp.utils;

import android.util.SparseIntArray;
import android.view.KeyEvent;

/**
 * Maps Android key codes to the PC (Windows virtual-key) codes the cloud instance expects.
 */
public class KeyMapUtil {
    private static final SparseIntArray KEY_MAP = new SparseIntArray();

    static {
        // Android's A to Z codes are consecutive, like virtual keys 0x41 to 0x5A, so offset i maps
        // letter to letter: KEYCODE_C (A + 2) becomes 0x43.
        for (int i = 0; i < 26; i++) {
            KEY_MAP.put(KeyEvent.KEYCODE_A + i, 0x41 + i);
        }
        for (int i = 0; i < 10; i++) {
            // The digit row maps to 0x30 to 0x39, and the numpad digits on the next line map to
            // 0x60 to 0x69; both Android ranges are consecutive.
            KEY_MAP.put(KeyEvent.KEYCODE_0 + i, 0x30 + i);
            KEY_MAP.put(KeyEvent.KEYCODE_NUMPAD_0 + i, 0x60 + i);
        }
        for (int i = 0; i < 12; i++) {
            // F1 to F12 map to 0x70 to 0x7B.
            KEY_MAP.put(KeyEvent.KEYCODE_F1 + i, 0x70 + i);
        }
        // Android's DEL is the backspace key (0x08); FORWARD_DEL below is the delete key (0x2E).
        KEY_MAP.put(KeyEvent.KEYCODE_DEL, 0x08);
        KEY_MAP.put(KeyEvent.KEYCODE_TAB, 0x09);
        KEY_MAP.put(KeyEvent.KEYCODE_ENTER, 0x0D);
        // Both Enter keys share 0x0D, so the instance cannot tell them apart.
        KEY_MAP.put(KeyEvent.KEYCODE_NUMPAD_ENTER, 0x0D);
        KEY_MAP.put(KeyEvent.KEYCODE_BREAK, 0x13);
        KEY_MAP.put(KeyEvent.KEYCODE_CAPS_LOCK, 0x14);
        KEY_MAP.put(KeyEvent.KEYCODE_ESCAPE, 0x1B);
        KEY_MAP.put(KeyEvent.KEYCODE_SPACE, 0x20);
        KEY_MAP.put(KeyEvent.KEYCODE_PAGE_UP, 0x21);
        KEY_MAP.put(KeyEvent.KEYCODE_PAGE_DOWN, 0x22);
        KEY_MAP.put(KeyEvent.KEYCODE_MOVE_END, 0x23);
        KEY_MAP.put(KeyEvent.KEYCODE_MOVE_HOME, 0x24);
        KEY_MAP.put(KeyEvent.KEYCODE_DPAD_LEFT, 0x25);
        KEY_MAP.put(KeyEvent.KEYCODE_DPAD_UP, 0x26);
        KEY_MAP.put(KeyEvent.KEYCODE_DPAD_RIGHT, 0x27);
        KEY_MAP.put(KeyEvent.KEYCODE_DPAD_DOWN, 0x28);
        KEY_MAP.put(KeyEvent.KEYCODE_SYSRQ, 0x2C);
        KEY_MAP.put(KeyEvent.KEYCODE_INSERT, 0x2D);
        KEY_MAP.put(KeyEvent.KEYCODE_FORWARD_DEL, 0x2E);
        KEY_MAP.put(KeyEvent.KEYCODE_META_LEFT, 0x5B);
        KEY_MAP.put(KeyEvent.KEYCODE_META_RIGHT, 0x5C);
        KEY_MAP.put(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, 0x6A);
        KEY_MAP.put(KeyEvent.KEYCODE_NUMPAD_ADD, 0x6B);
        KEY_MAP.put(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, 0x6D);
        KEY_MAP.put(KeyEvent.KEYCODE_NUMPAD_DOT, 0x6E);
        KEY_MAP.put(KeyEvent.KEYCODE_NUMPAD_DIVIDE, 0x6F);
        KEY_MAP.put(KeyEvent.KEYCODE_NUM_LOCK, 0x90);
        KEY_MAP.put(KeyEvent.KEYCODE_SCROLL_LOCK, 0x91);
        // Modifiers use their left and right codes (0xA0 to 0xA5), not the generic shift, ctrl and
        // alt codes.
        KEY_MAP.put(KeyEvent.KEYCODE_SHIFT_LEFT, 0xA0);
        KEY_MAP.put(KeyEvent.KEYCODE_SHIFT_RIGHT, 0xA1);
        KEY_MAP.put(KeyEvent.KEYCODE_CTRL_LEFT, 0xA2);
        KEY_MAP.put(KeyEvent.KEYCODE_CTRL_RIGHT, 0xA3);
        KEY_MAP.put(KeyEvent.KEYCODE_ALT_LEFT, 0xA4);
        KEY_MAP.put(KeyEvent.KEYCODE_ALT_RIGHT, 0xA5);
        // The punctuation keys use the OEM codes for a US layout.
        KEY_MAP.put(KeyEvent.KEYCODE_SEMICOLON, 0xBA);
        KEY_MAP.put(KeyEvent.KEYCODE_EQUALS, 0xBB);
        KEY_MAP.put(KeyEvent.KEYCODE_COMMA, 0xBC);
        KEY_MAP.put(KeyEvent.KEYCODE_MINUS, 0xBD);
        KEY_MAP.put(KeyEvent.KEYCODE_PERIOD, 0xBE);
        KEY_MAP.put(KeyEvent.KEYCODE_SLASH, 0xBF);
        KEY_MAP.put(KeyEvent.KEYCODE_GRAVE, 0xC0);
        KEY_MAP.put(KeyEvent.KEYCODE_LEFT_BRACKET, 0xDB);
        KEY_MAP.put(KeyEvent.KEYCODE_BACKSLASH, 0xDC);
        KEY_MAP.put(KeyEvent.KEYCODE_RIGHT_BRACKET, 0xDD);
        KEY_MAP.put(KeyEvent.KEYCODE_APOSTROPHE, 0xDE);
    }

    /**
     * @return the PC key code, or 0 when the key has none (the caller then sends the key name)
     */
    public static int androidKeyCode2PASSKey(int keyCode) {
        // The default of 0 marks a key as unmapped; no entry in the table maps to 0.
        return KEY_MAP.get(keyCode, 0);
    }
}
