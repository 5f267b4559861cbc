// Stand-in for the channel (CP) SDK e.g.a.*: the Runnable that initialises the SDK with a callback.
package e.g.a;

import e.g.a.c.c_2;

public class a implements Runnable {
    public final b_2 sdk;
    public final c_2 callback;

    public a(b_2 sdk, c_2 callback) {
        this.sdk = sdk;
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.a(callback);
    }
}
