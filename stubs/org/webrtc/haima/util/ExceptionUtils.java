// Stand-in for org.webrtc.haima.util.ExceptionUtils of the WebRTC adapter library, which is not
// available here: the stack trace of an exception as text.
package org.webrtc.haima.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

    public static String toString(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
