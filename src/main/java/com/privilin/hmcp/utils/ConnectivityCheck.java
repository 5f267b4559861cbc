package com.privilin.hmcp.utils;

import android.os.SystemClock;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Probes whether a TCP connection to host:port can be opened (after a player error) and logs the
 * result with the time it took.
 */
public class ConnectivityCheck {
    private static final String TAG = "ConnectivityCheck";
    private static final int CONNECT_TIMEOUT = 3000;

    public static void runCheck(final String host, final int port) {
        // Runs on its own thread so the caller never blocks for up to the 3000 ms timeout.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                    LogUtils.ifmt(TAG, "runCheck %s:%d connected in %d ms", host, port, SystemClock.elapsedRealtime() - start);
                } catch (IOException | IllegalArgumentException e) {
                    // IllegalArgumentException covers a port outside 0..65535. Success and failure
                    // are both only logged.
                    LogUtils.ifmt(TAG, "runCheck %s:%d failed after %d ms: %s", host, port, SystemClock.elapsedRealtime() - start, e);
                }
            }
        }, TAG).start();
    }
}
