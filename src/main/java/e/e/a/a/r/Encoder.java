package e.e.a.a.r;

import android.util.Base64;

import com.blankj.utilcode.util.DeviceUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's encoder for its request header and its report body.
 */
public class Encoder {

    /**
     * AES/ECB/PKCS5Padding of plain with the 16-byte key (the authInfo header, Base64'd by the caller).
     */
    public static byte[] encrypt(String key, String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes are the AES key, so they must come to 16, 24 or 32 bytes or init
        // throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The report body: the positional fields joined by "|" (a null field as empty), Base64'd.
     */
    public static String encodeReport(List params) {
        StringBuilder joined = new StringBuilder();
        // Fields are separated, not terminated: ["a", null, "b"] joins to "a||b". A field that
        // itself holds '|' shifts every later position the server reads.
        for (int i = 0; i < params.size(); i++) {
            if (i > 0) {
                joined.append('|');
            }
            Object field = params.get(i);
            joined.append(field == null ? "" : field);
        }
        // NO_WRAP gives one line with no line breaks, as a body or header value needs.
        return Base64.encodeToString(joined.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The "i" header of the reports: the sender's id, Base64'd.
     */
    public static String senderId() {
        return Base64.encodeToString(deviceId().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The device id, which stands in for the account while none is signed in.
     */
    public static String deviceId() {
        return DeviceUtils.getUniqueDeviceId();
    }
}
