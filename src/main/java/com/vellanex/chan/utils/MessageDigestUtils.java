/*
 * Turns text into a lowercase hex digest string, using a MessageDigest algorithm named by the
 * caller.
 */
package com.vellanex.chan.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MessageDigestUtils {

    private MessageDigestUtils() {
    }

    /**
     * 摘要加密
     *
     * @param text      明文
     * @param algorithm 算法, 见 {@link Algorithm}
     * @return 摘要的十六进制小写字符串
     */
    public static String encrypt(String text, String algorithm) throws NoSuchAlgorithmException {
        // The text is encoded as UTF-8 first; an unknown algorithm name throws
        // NoSuchAlgorithmException.
        byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff maps a signed byte to 0 to 255, and %02x pads to two digits, so
            // byte -1 gives ff and 10 gives 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
