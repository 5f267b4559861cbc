/*
 * A view that passes each of the three standard Android view constructor forms straight to
 * BaseRtcVideoView. It adds no behavior of its own.
 */
package com.privilin.hmcp.rtc.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class RtcVideoView extends BaseRtcVideoView {

    public RtcVideoView(Context context) {
        super(context);
    }

    public RtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RtcVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
