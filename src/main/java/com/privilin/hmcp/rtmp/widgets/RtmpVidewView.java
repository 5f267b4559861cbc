/*
 * A view that passes each of the three standard Android view constructor forms straight to
 * BaseRtmpVideoView. It adds no behavior of its own.
 */
package com.privilin.hmcp.rtmp.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class RtmpVidewView extends BaseRtmpVideoView {
    public RtmpVidewView(Context context) {
        super(context);
    }

    public RtmpVidewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RtmpVidewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
