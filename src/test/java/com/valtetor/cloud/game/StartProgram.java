package com.valtetor.cloud.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.valtetor.cloud.game.widget.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Starts the program in Robolectric (not a test of the suite; run it with
 * {@code mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false}): the stand-in server (the
 * cloud-game service and the app's backend), the launcher activity as the manifest declares it, the real start flow
 * until it settles, on a landscape screen as the manifest declares the activity. Prints what the app logs and writes a
 * PNG of the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class StartProgram {

    @Test
    public void start() throws Exception {
        // These are the lines logged before the stream below is set. ShadowLog.stream only carries
        // what is logged after that.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.type + "/" + item.tag + ": " + item.msg);
        }
        // The bytes logged are the measure of activity that settle waits on.
        CountingOutputStream logged = new CountingOutputStream(System.out);
        ShadowLog.stream = new PrintStream(logged, true);

        ActivityController<? extends Activity> controller = StartFlow.start();
        Activity activity = controller.get();
        // The app must stay quiet for 3 s of its clock, within at most 20 s.
        long ran = StartFlow.settle(logged::count, 3_000, 20_000);

        System.out.println("== launcher activity: " + activity.getClass().getName());
        System.out.println("== settled after " + ran + " ms of the app's clock");
        CommonDialog dialog = StartFlow.shownDialog();
        if (dialog != null) {
            System.out.println("== dialog: " + dialog.titleView.getText() + " | " + dialog.messageView.getText());
        }
        // basedir is used when the build sets it, otherwise the working directory.
        File png = new File(System.getProperty("basedir", "."), "target/start.png");
        writePng(activity.getWindow().getDecorView(), dialog == null ? null : dialog.getWindow().getDecorView(), png);
        System.out.println("== window: " + png.getAbsolutePath());
    }

    /** The activity's window drawn into a PNG, with the dialog's window dimmed over it as the screen shows it. */
    private static void writePng(View window, View dialog, File png) throws Exception {
        // A window that was never laid out has size 0, and createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        if (dialog != null) {
            // Alpha 153 of 255 dims the activity with black at 60 %.
            canvas.drawColor(Color.argb(153, 0, 0, 0));
            // This centres the dialog. For example, a window 1920 wide and a dialog 800 wide put
            // the dialog at x = 560.
            canvas.translate((window.getWidth() - dialog.getWidth()) / 2f, (window.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        // target may not exist yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Passes the app's log on and counts it. */
    private static final class CountingOutputStream extends FilterOutputStream {
        /**
         * Log writes can come from other threads, and settle reads the count on the test thread.
         */
        private volatile long count;

        CountingOutputStream(OutputStream out) {
            super(out);
        }

        long count() {
            return count;
        }

        @Override
        public void write(int b) throws IOException {
            count++;
            out.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // The count is in bytes, not lines or calls.
            count += len;
            out.write(b, off, len);
        }
    }
}
