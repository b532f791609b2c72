/*
 * Hashes bytes with SHA-256 and writes the 32-byte digest as 64 lowercase hex characters.
 */
package com.zoho.remotecontrolplugin.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    public static String getSha256HashString(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                // %02x pads to two digits and treats the byte as unsigned: byte -1 becomes ff,
                // byte 10 becomes 0a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
