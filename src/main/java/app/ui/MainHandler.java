package app.ui;

import android.os.Handler;

import com.blankj.utilcode.util.ThreadUtils;

/**
 * The main-thread handler; utilcode's ThreadUtils.getMainHandler().
 */
public class MainHandler {

    /**
     * Runnables posted through this handler run on the main thread.
     */
    public static final Handler handler = ThreadUtils.getMainHandler();
}
