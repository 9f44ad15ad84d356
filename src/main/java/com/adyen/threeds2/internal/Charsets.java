/*
 * Supplies a shared UTF_8 Charset whose name decode produces once, at class load, and then passes
 * to Charset.forName. The static initializer must call initTables first, because decode reads the
 * static key and table. decode walks its input two characters at a time, mapping most pairs
 * through an alphabet grid whose row width comes from key, with grid indices supplied by helper
 * calls and IndexMath. It then XORs every character with a fixed mask. The remaining static ints
 * are step counters, kept mod 128, that decode updates as it runs.
 */
package com.adyen.threeds2.internal;

import android.widget.ExpandableListView;

import atd.a.ArrayList;
import atd.a.setMaxEms;

import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName;
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.PasspointFqdn;
import com.adyen.threeds2.internal.exception.NoConstructorException;

import java.nio.charset.Charset;

public final class Charsets {
    /**
     * Assigned exactly once, by the static initializer; CipherOutputStream reads it when
     * serializing payloads.
     */
    public static final Charset UTF_8;
    private static int flag;
    private static int hint = 1;
    private static char key;
    private static int nextState;
    private static int stepSeed;
    private static char[] table;

    static {
        stepSeed = 1;
        initTables();
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        // length is 6 plus the sign of the packed position: 5 if it is negative, 6 if zero, 7 if
        // positive.
        int length = (packedPositionForChild < 0 ? -1 : (packedPositionForChild == 0 ? 0 : 1)) + 6;
        // Any thread ID below 2^22 shifts right to 0, which gives a shift of 121.
        byte myTid = (byte) (121 - (android.os.Process.myTid() >> 22));
        Object[] decoded = new Object[1];
        decode(length, myTid, "", decoded);
        // intern() yields the canonical String before the lookup. forName throws if the decoded
        // name is not a supported charset.
        UTF_8 = Charset.forName(((String) decoded[0]).intern());
        // nextState defaults to 0, so step is 45 and stepSeed becomes 45. Being odd, it skips the
        // throw, which would otherwise raise a NullPointerException during class initialization.
        int step = nextState + 45;
        stepSeed = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 0) {
            try {
                throw null;
            } catch (Throwable error) {
                throw error;
            }
        }
    }

    /**
     * Throws on every call, including reflective ones, so the class is used only through its
     * statics.
     */
    private Charsets() {
        throw new NoConstructorException();
    }

    // Decodes an obfuscated string pairwise through the substitution table, then XORs every character.
    private static void decode(int length, byte shift, String encoded, Object[] out) {
        Object source;
        // A non-null input is copied into a char array, and flag becomes (hint + 29) mod 128. hint
        // is never reassigned from 1, so that is 30.
        if ((encoded != null ? 0 : 1) != 0) {
            source = encoded;
        } else {
            source = encoded.toCharArray();
            int charStep = hint + 29;
            flag = charStep % 128;
            int charParity = charStep % 2;
        }
        char[] chars = (char[]) source;
        // state carries the pair cursor (cancel), the current two characters and the intermediate
        // grid values that the helper calls read and write.
        setMaxEms state = new setMaxEms();
        char[] table = Charsets.table;
        char[] alphabet;
        if (table != null) {
            int tableLength = table.length;
            alphabet = new char[tableLength];
            // Each table character is passed through ArrayList.b to build the alphabet, which has
            // the same length as table.
            for (int i = 0; (i < tableLength ? 1 : 0) == 1; i++) {
                alphabet[i] = ArrayList.b(table[i]);
            }
        } else {
            alphabet = table;
        }
        // width is the grid's row length: every alphabet index below is row * width + column.
        char width = ArrayList.b(Charsets.key);
        char[] result = new char[length];
        int pairEnd;
        // With an odd length the last character has no partner, so it is only shifted down by
        // shift. Pairs then cover indices below pairEnd; for example, length 7 gives pairEnd 6.
        if (length % 2 != 0) {
            pairEnd = length - 1;
            result[pairEnd] = (char) (chars[pairEnd] - shift);
        } else {
            pairEnd = length;
        }
        if (pairEnd > 1) {
            int pairStep = hint + 73;
            flag = pairStep % 128;
            int pairParity = pairStep % 2;
            state.cancel = 0;
            while (true) {
                int position = state.cancel;
                // Ends once the cursor reaches pairEnd; the cursor advances by two per pair.
                if ((position < pairEnd ? 26 : 64) == 64) {
                    break;
                }
                char first = chars[position];
                state.isCompatVectorFromResourcesEnabled = first;
                char second = chars[position + 1];
                state.dispatchDisplayHint = second;
                // Identical characters are only shifted, never looked up in the alphabet.
                if (first == second) {
                    int sameStep = hint + 5;
                    flag = sameStep % 128;
                    int sameParity = sameStep % 2;
                    result[position] = (char) (first - shift);
                    position++;
                    result[position] = (char) (second - shift);
                } else {
                    // When this returned value equals state.getDrawableState, both outputs come
                    // from indices of the form row * width + column built from state.
                    int firstColumn = GetInstallerPackageName.Companion.i(state, state, width, state, state, width, state,
                            state, width, state, state, width, state);
                    int secondColumn = state.getDrawableState;
                    if (firstColumn == secondColumn) {
                        int sameColumnStep = hint + 121;
                        flag = sameColumnStep % 128;
                        int sameColumnParity = sameColumnStep % 2;
                        int firstIndex = PasspointFqdn.Companion.f(state, state, width, width, state, state, width, width,
                                state, width, state);
                        int secondIndex = state.nextFloat * width + state.getDrawableState;
                        int target = state.cancel;
                        result[target] = alphabet[firstIndex];
                        result[target + 1] = alphabet[secondIndex];
                    } else {
                        // When the two row values match, each column shifts down one with
                        // wraparound. IndexMath.wrap(c, width, 1, width) is (c + width - 1) %
                        // width, so column 0 in a width-5 grid becomes 4.
                        int firstRow = com.adyen.threeds2.internal.CipherOutputStream;
                        int secondRow = state.nextFloat;
                        if ((firstRow == secondRow ? 1 : 0) != 0) {
                            int firstShifted = state.ArrayList = IndexMath.wrap(state.ArrayList, width, 1, width);
                            int secondShifted = state.getDrawableState = IndexMath.wrap(secondColumn, width, 1, width);
                            int target = state.cancel;
                            result[target] = alphabet[firstRow * width + firstShifted];
                            result[target + 1] = alphabet[secondRow * width + secondShifted];
                        } else {
                            // Otherwise the first output uses secondColumn and the second uses
                            // state.ArrayList, each within its own row.
                            int secondIndex = secondRow * width + state.ArrayList;
                            int target = state.cancel;
                            result[target] = alphabet[firstRow * width + secondColumn];
                            result[target + 1] = alphabet[secondIndex];
                        }
                    }
                }
                state.cancel += 2;
            }
        }
        // Covers all length characters, including an unpaired last one.
        for (int i = 0; i < length; i++) {
            result[i] ^= 0x359a;
        }
        String text = new String(result);
        // flag becomes 30 again, since hint stays 1.
        int endStep = hint + 29;
        flag = endStep % 128;
        int endParity = endStep % 2;
        out[0] = text;
    }

    /**
     * The static initializer calls this before decode. Because it is package-visible, any later
     * call resets key and table.
     */
    static void initTables() {
        key = (char) 55817;
        table = new char[]{};
    }
}
