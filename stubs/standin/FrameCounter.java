// Part of the player stand-ins (the ijk player, the WebRTC adapter): counts the numbered frames they receive from
// the service stand-in's stream (CloudGameServer: a frame is its number, its length and that many bytes) and gives
// the frames, bytes and missing frame numbers of the last whole second.
package standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class FrameCounter {
    private long mWindowStart = -1;
    private long mFrames;
    private long mBytes;
    private long mLost;
    private long mNextNumber = -1;

    public volatile long framesPerSecond;
    public volatile long bytesPerSecond;
    public volatile long framesLostPerSecond;

    /**
     * Reads one frame of the stream and counts it; false at the stream's end.
     */
    public boolean read(DataInputStream in) throws IOException {
        int number;
        try {
            number = in.readInt();
        } catch (EOFException end) {
            return false;
        }
        int length = in.readInt();
        in.readFully(new byte[length]);
        frame(number, 8 + length);
        return true;
    }

    private synchronized void frame(int number, int bytes) {
        long now = System.currentTimeMillis();
        if (mWindowStart < 0) {
            mWindowStart = now;
        } else if (now - mWindowStart >= 1000) {
            long elapsed = now - mWindowStart;
            framesPerSecond = Math.round(mFrames * 1000.0 / elapsed);
            bytesPerSecond = Math.round(mBytes * 1000.0 / elapsed);
            framesLostPerSecond = Math.round(mLost * 1000.0 / elapsed);
            mWindowStart = now;
            mFrames = 0;
            mBytes = 0;
            mLost = 0;
        }
        if (mNextNumber >= 0 && number > mNextNumber) {
            mLost += number - mNextNumber;
        }
        mNextNumber = number + 1;
        mFrames++;
        mBytes += bytes;
    }
}
