package e.f.a.a.i.notch;

import android.os.Build;

import e.c.a.a.o;

public class NotchManager {
    public static final NotchManager INSTANCE = new NotchManager();
    public NotchScreen screen;


    public NotchManager() {
        screen = new DefaultNotchScreen();
        int sdkVersion = Build.VERSION.SDK_INT;
        if (o.a_4[0].equals(o.a().a_4)) {  /* 华为 */
            screen = new HuaweiNotchScreen();
        } else if (sdkVersion >= 28) {  /* Android 9 */
            screen = new PNotchScreen();
        } else if (sdkVersion >= 26) {  /* Android 8 */
            if (o.d[0].equals(o.a().a_4)) {  /* OPPO */
                screen = new OppoNotchScreen();
            } else if (o.b[0].equals(o.a().a_4)) { /* FT */
                screen = new FtNotchScreen();
            } else if (o.c[0].equals(o.a().a_4)) {
                screen = new DimenNotchScreen();
            }
        }
    }
}
