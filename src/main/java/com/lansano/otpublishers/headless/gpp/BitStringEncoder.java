/*
 * Pads the binary form with zeros on the left, then keeps the last bits characters, so a value
 * wider than the field keeps only its low bits. Example: encode(1, 2) gives "01", and encode(5, 2)
 * also gives "01", taken from "101". toBitString makes the same call.
 */
package com.lansano.otpublishers.headless.gpp;

/**
 * Writes an int as a fixed-width, zero-padded binary field of a GPP bit string.
 */
public final class BitStringEncoder {
    private BitStringEncoder() {
    }

    public static String encode(int value, int bits) {
        StringBuilder field = new StringBuilder(Integer.toBinaryString(value));
        while (field.length() < bits) {
            field.insert(0, '0');
        }
        return field.substring(field.length() - bits);
    }

    public static String toBitString(int value, int bits) {
        return encode(value, bits);
    }
}
