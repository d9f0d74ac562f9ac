package com.wa.sdk.google;

import java.nio.charset.StandardCharsets;

/**
 * Hides the WA user id in a purchase's obfuscated account id, and gets it back: the id's UTF-8
 * bytes XOR the key's bytes (repeated), as lowercase hex. Only the same key gets the id back.
 */
public final class AccountIdHelper {

    private AccountIdHelper() {
    }

    public static String getObfuscatedAccountId(String key, String accountId) {
        StringBuilder hex = new StringBuilder();
        for (byte b : xor(key, accountId.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static String transformAccountId(String key, String obfuscatedAccountId) {
        byte[] bytes = new byte[obfuscatedAccountId.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(obfuscatedAccountId.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(xor(key, bytes), StandardCharsets.UTF_8);
    }

    /**
     * Same as transformAccountId.
     */
    public static String transform(String key, String obfuscatedAccountId) {
        return transformAccountId(key, obfuscatedAccountId);
    }

    private static byte[] xor(String key, byte[] data) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= keyBytes[i % keyBytes.length];
        }
        return data;
    }
}
