// Stand-in for the obfuscated blankj toast Runnable (e.c.a.a.t): shows a text with a Toast duration
// (1 = LENGTH_LONG); posted through e.c.a.a.r.
package e.c.a.a;

import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

public class t implements Runnable {
    public final CharSequence text;
    public final int duration;

    public t(CharSequence text, int duration) {
        this.text = text;
        this.duration = duration;
    }

    @Override
    public void run() {
        Toast.makeText(Utils.getApp(), text, duration).show();
    }
}
