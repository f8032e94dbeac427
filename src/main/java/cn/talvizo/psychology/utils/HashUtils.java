/*
 * Turns text into a fixed-length hex MD5 digest for use as a file name.
 */
package cn.talvizo.psychology.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests that serve as file names.
 */
public class HashUtils {

    /** The MD5 of the text's UTF-8 bytes in lower-case hex: 32 file-name-safe characters. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a negative byte as unsigned, so -1 gives "ff" and each of the 16
                // bytes adds exactly two characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
