package com.privilin.hmcp.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtils {

    /**
     * The play token (cToken) for the given user and app: SHA-1, as lower-case hex, of the six
     * values joined in order.
     */
    public static String generateCToken(String packageName, String userId, String userToken,
                                        String accessKeyId, String channelId, String accessKey) {
        // The values are joined without separators, so a null one adds the text "null", and moving
        // text between neighbouring values gives the same token.
        String source = packageName + userId + userToken + accessKeyId + channelId + accessKey;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                // The mask stops negative bytes from sign-extending. Each byte gives two digits,
                // 40 characters in all.
                token.append(String.format("%02x", b & 0xff));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1.
            throw new IllegalStateException(e);
        }
    }
}
