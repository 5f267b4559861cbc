// Stand-in for the channel (CP) SDK e.g.a.*, a sign-in service that is not rebuilt: the SDK implementation,
// whose init answers init success.
package e.g.a;

import e.g.a.c.c_2;

public class b_2 implements e.g.a.c.b_2 {
    public static final b_2 a = new b_2();

    public void a(c_2 callback) {
        callback.a(1, 1, null);
    }
}
