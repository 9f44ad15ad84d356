/*
 * Holds an SDK transaction ID and a transaction status as final strings, set once by the
 * constructor and exposed through the CompletionEvent getters. toString joins two decoded labels
 * with the two values. It gets the labels from a private character decoder that unmasks a shared
 * key array, decodes each char against the previous one, then rotates, optionally reverses and
 * shifts the result. The static counters change on each getter and toString call, and each is kept
 * in 0 to 127 by modulo 128.
 */
package com.adyen.threeds2.internal.event;

import atd.decoder.CharDecoderState;

import com.adyen.threeds2.CompletionEvent;
import com.adyen.threeds2.internal.api.Response;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoCaps;
import com.adyen.threeds2.internal.parameters.AuthenticationRequestParametersImpl;

/**
 * Implements CompletionEvent.
 */
public final class CompletionEventImpl implements CompletionEvent {
    private static int previousIndex;
    private static int currentIndex = 1;
    private static int stateCounter;
    private static int stateCounterAlt;
    /**
     * Masked key characters; decodeString unmasks each one through decodeKeyChar before slicing
     * out a window.
     */
    private static char[] keyChars;

    private final String sdkTransactionId;

    private final String transactionStatus;

    static {
        System.loadLibrary("");
        stateCounter = 0;
        stateCounterAlt = 1;
        keyChars = new char[]{};
    }

    public CompletionEventImpl(String sdkTransactionId,
                               String transactionStatus) {
        // Both values are stored as given; null is not rejected.
        this.sdkTransactionId = sdkTransactionId;
        this.transactionStatus = transactionStatus;
    }

    // Decodes an obfuscated string from the key characters.
    private static void decodeString(String flags, boolean reverse, int[] params, Object[] result) {
        try {
            // When flags are given, there is one byte per output position: 1 selects the
            // flagged-char decoder and any other value selects the plain one. Without flags, the
            // key window is used unchanged.
            byte[] tempBufferDecoded = (byte[]) (flags != null ? flags.getBytes("") : flags);
            CharDecoderState encontrol = new CharDecoderState();
            // params holds, in order, the window offset and length in the key, the amount
            // subtracted from every char, and the left rotation.
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] speeg = keyChars;
            if (speeg != null) {
                int len = speeg.length;
                char[] spell = new char[len];
                for (int i = 0; i < len; i++) {
                    spell[i] = Response.Builder.decodeKeyChar(speeg[i]);
                }
                speeg = spell;
            }
            char[] speeg2 = new char[length];
            // Copies length chars starting at offset; a window past the end of the key throws, and
            // the catch below passes that on.
            System.arraycopy(speeg, offset, speeg2, 0, length);
            char[] output;
            if (tempBufferDecoded != null) {
                output = new char[length];
                encontrol.index = 0;
                // Each char is decoded together with the previous decoded char, starting from
                // '\0', so every output char depends on the one before it.
                char tempCharDecoded = '\0';
                while (true) {
                    int index = encontrol.index;
                    if (index >= length) {
                        break;
                    }
                    if (tempBufferDecoded[index] == 1) {
                        output[index] = ((TextAutoCaps.Companion) null)
                                .decodeFlaggedChar(speeg2[index], tempCharDecoded);
                    } else {
                        output[index] = AuthenticationRequestParametersImpl.decodeChar(speeg2[index],
                                tempCharDecoded);
                    }
                    tempCharDecoded = output[encontrol.index];
                    // Nothing else in this loop advances encontrol.index, so moving to the next
                    // position relies on B.
                    B(encontrol, encontrol);
                }
            } else {
                output = speeg2;
            }
            // Rotates the characters left by the given number of places.
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(output, 0, copy, 0, length);
                // With length 5 and rotation 2, remaining is 3 and "abcde" becomes "cdeab".
                int remaining = length - rotation;
                System.arraycopy(copy, 0, output, remaining, rotation);
                System.arraycopy(copy, rotation, output, 0, remaining);
            }
            if (reverse) {
                int counter = currentIndex + 27;
                previousIndex = counter % 128;
                char[] reversed;
                if (counter % 2 != 0) {
                    reversed = new char[length];
                    encontrol.index = 1;
                } else {
                    reversed = new char[length];
                    encontrol.index = 0;
                }
                while (true) {
                    int index = encontrol.index;
                    if (index >= length) {
                        break;
                    }
                    int loopCounter = currentIndex + 43;
                    previousIndex = loopCounter % 128;
                    int loopParity = loopCounter % 2;
                    // Mirrors positions, so "abc" becomes "cba".
                    reversed[index] = output[length - index - 1];
                    index++;
                    encontrol.index = index;
                }
                output = reversed;
            }
            if (shift > 0) {
                encontrol.index = 0;
                while (true) {
                    int index = encontrol.index;
                    if (index >= length) {
                        break;
                    }
                    // Subtracts params[2] from each char, so 'e' with a shift of 1 becomes 'd';
                    // char arithmetic wraps modulo 65536 below zero.
                    output[index] -= params[2];
                    index++;
                    encontrol.index = index;
                }
            }
            result[0] = new String(output);
        } catch (Throwable twill) {
            // Any failure, checked exceptions included, leaves through rethrow without being
            // wrapped.
            throw rethrow(twill);
        }
    }

    @Override
    public final String getSDKTransactionID() {
        int counter = stateCounterAlt + 121;
        int next = stateCounter = counter % 128;
        int parity = counter % 2;
        // The stored ID is returned as is; the counter arithmetic around it never touches the
        // field.
        String transactionId = sdkTransactionId;
        int nextCounter = next + 5;
        stateCounterAlt = nextCounter % 128;
        if (nextCounter % 2 != 0) {
            return transactionId;
        }
        int fault = 30 / 0;
        return transactionId;
    }

    @Override
    public final String getTransactionStatus() {
        int counter = stateCounterAlt + 75;
        int next = stateCounter = counter % 128;
        int parity = counter % 2;
        // The status is returned unchanged; only the static counters move.
        String status = transactionStatus;
        int nextCounter = next + 91;
        stateCounterAlt = nextCounter % 128;
        int nextParity = nextCounter % 2;
        return status;
    }

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();
        Object[] rediv = new Object[1];
        decodeString("", true, new int[]{}, rediv);
        // The output is a label decoded in reverse, the ID, a second label decoded without
        // reversing, then the status; interning lets repeated calls share the label strings.
        StringBuilder withId = result.append(((String) rediv[0]).intern()).append(getSDKTransactionID());
        Object[] flory = new Object[1];
        decodeString("", false, new int[]{}, flory);
        String text = withId.append(((String) flory[0]).intern()).append(getTransactionStatus()).toString();
        int counter = stateCounter + 107;
        stateCounterAlt = counter % 128;
        int parity = counter % 2;
        return text;
    }

    /**
     * Implemented natively; decodeString calls it once per character, passing the same state
     * object as both arguments.
     */
    public static native void B(Object first, Object second);

    /**
     * The unchecked cast to T lets any Throwable, checked or not, propagate unchanged. The
     * RuntimeException return type lets callers write throw rethrow(e) so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable
                                                                         twill) throws T {
        throw ((T) twill);
    }
}
