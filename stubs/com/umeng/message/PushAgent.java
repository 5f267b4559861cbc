// Stand-in for the push SDK's PushAgent (com.umeng.message), which cannot be had here: a plain stand-in whose
// app start does nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void onAppStart() {
    }
}
