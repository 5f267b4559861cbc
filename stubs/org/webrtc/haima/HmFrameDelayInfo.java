// Stand-in for org.webrtc.haima.HmFrameDelayInfo of the WebRTC adapter library, which is not
// available here: the decoder facts the adapter reports once frames arrive.
package org.webrtc.haima;

public class HmFrameDelayInfo {
    private final String codecName;
    private final String codecImplementationName;

    public HmFrameDelayInfo(String codecName, String codecImplementationName) {
        this.codecName = codecName;
        this.codecImplementationName = codecImplementationName;
    }

    public String getCodecName() {
        return codecName;
    }

    public String getCodecImplementationName() {
        return codecImplementationName;
    }

    @Override
    public String toString() {
        return "HmFrameDelayInfo{codecName=" + codecName + ", codecImplementationName=" + codecImplementationName + "}";
    }
}
