/*
 * Hashes UTF-8 text with MD5 and renders the 16-byte digest as 32 lowercase hex digits.
 */
package com.quamevex.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    /** 小写十六进制的MD5,文本按UTF-8编码 */
    public static String getMD5OfString(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0–255, so %02x always writes two
                // digits; for example, -1 becomes ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this is reached only on a broken
            // runtime.
            throw new IllegalStateException(e);
        }
    }
}
