/*
 * Packs a string of '0' and '1' characters into URL-safe text, one alphabet character per six-bit
 * group.
 */
package com.lansano.otpublishers.headless.gpp;

/**
 * Encodes a GPP section bit string as base64url: every 6 bits become one character, the last group
 * padded with zero bits, and no '=' padding.
 */
public final class GppStringEncoder {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private GppStringEncoder() {
    }

    public static String encode(String bits) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bits.length(); i += 6) {
            // A short last group is padded on the right: "1011" becomes "101100", which is 44 and
            // picks 's'. An empty input gives an empty string.
            StringBuilder group = new StringBuilder(bits.substring(i, Math.min(i + 6, bits.length())));
            while (group.length() < 6) {
                group.append('0');
            }
            out.append(ALPHABET.charAt(Integer.parseInt(group.toString(), 2)));
        }
        return out.toString();
    }
}
