// Stand-in for org.webrtc.haima.HmFrameDelayInfo of the WebRTC adapter library, which is not
// available here: the decoder facts and the frames, bytes and lost frames per second the adapter
// counted last.
package org.webrtc.haima;

public class HmFrameDelayInfo {
    private final String codecName;
    private final String codecImplementationName;
    private final long framesPerSecond;
    private final long bytesPerSecond;
    private final long framesLostPerSecond;

    public HmFrameDelayInfo(String codecName, String codecImplementationName, long framesPerSecond,
                            long bytesPerSecond, long framesLostPerSecond) {
        this.codecName = codecName;
        this.codecImplementationName = codecImplementationName;
        this.framesPerSecond = framesPerSecond;
        this.bytesPerSecond = bytesPerSecond;
        this.framesLostPerSecond = framesLostPerSecond;
    }

    public String getCodecName() {
        return codecName;
    }

    public String getCodecImplementationName() {
        return codecImplementationName;
    }

    public long getFramesPerSecond() {
        return framesPerSecond;
    }

    public long getBytesPerSecond() {
        return bytesPerSecond;
    }

    public long getFramesLostPerSecond() {
        return framesLostPerSecond;
    }

    @Override
    public String toString() {
        return "HmFrameDelayInfo{codecName=" + codecName + ", fps=" + framesPerSecond + ", bytes/s="
                + bytesPerSecond + ", lost/s=" + framesLostPerSecond + "}";
    }
}
