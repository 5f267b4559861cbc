// Stand-in for org.hmwebrtc.VideoSink of the WebRTC library the streaming SDK is built on, which
// is not available here. The SDK's render views implement it and hand themselves to the adapter
// (HmRtcAdapter.initAdapter); the real interface takes decoded frames (onFrame(VideoFrame)), which
// the stand-in adapter does not produce, and no project code calls it, so it declares no method.
package org.hmwebrtc;

public interface VideoSink {
}
