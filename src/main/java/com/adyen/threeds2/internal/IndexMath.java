/*
 * Computes (value + offset - subtract) mod modulus to wrap grid columns.
 */
package com.adyen.threeds2.internal;

public final class IndexMath {
    public static int wrap(int value, int offset, int subtract, int modulus) {
        return (value + offset - subtract) % modulus;
    }
}
