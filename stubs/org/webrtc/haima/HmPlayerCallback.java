// Stand-in for org.webrtc.haima.HmPlayerCallback of the WebRTC adapter library, which is not
// available here: the frame and stream statistics events the adapter reports.
package org.webrtc.haima;

public interface HmPlayerCallback {
    void onFrameResolution(long width, long height);

    void onFrameDecode(int decodeTime);

    void onBitrate(long bitrate);

    void onFps(int fps);

    void onIDRArrived(long tsMs);

    void onIDRDecoded(long tsMs);

    void onIDRRendered(long tsMs);
}
