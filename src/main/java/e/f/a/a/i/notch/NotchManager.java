/*
 * Picks one NotchScreen when constructed and keeps it in the public screen field of the eagerly
 * built shared INSTANCE.
 */
package e.f.a.a.i.notch;

import android.os.Build;

import com.blankj.utilcode.util.RomUtils;

public class NotchManager {
    public static final NotchManager INSTANCE = new NotchManager();
    public NotchScreen screen;


    public NotchManager() {
        screen = new DefaultNotchScreen();
        int sdkVersion = Build.VERSION.SDK_INT;
        // The first vendor check runs regardless of SDK level. After it, SDK P or newer wins. The
        // remaining RomUtils checks are tried only on O to O_MR1, and any other case keeps
        // DefaultNotchScreen.
        if (RomUtils.isHuawei()) {  /* 华为 */
            screen = new HuaweiNotchScreen();
        } else if (sdkVersion >= Build.VERSION_CODES.P) {
            screen = new PNotchScreen();
        } else if (sdkVersion >= Build.VERSION_CODES.O) {
            if (RomUtils.isOppo()) {  /* OPPO */
                screen = new OppoNotchScreen();
            } else if (RomUtils.isVivo()) { /* FT */
                screen = new FtNotchScreen();
            } else if (RomUtils.isXiaomi()) {
                screen = new DimenNotchScreen();
            }
        }
    }
}
