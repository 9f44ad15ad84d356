/*
 * Encrypts JSON payloads into JsonWebEncryption objects, and later releases the CryptoContext that
 * each encryption used. Both encrypt and destroy pass through dispatch, whose arithmetic reduces
 * to selector + offset and picks encryptPayload or destroyContexts. encryptPayload serializes the
 * JSON to UTF-8 bytes and generates a context, which it records in contexts. It then calls a
 * context method found by a name decodeString builds, and zeroes the plaintext. destroyContexts
 * destroys each recorded non-null context and sets contexts to null, so destroy belongs after the
 * last encrypt. The static seed and counter are shared across instances and steer which branches
 * run.
 */
package com.adyen.threeds2.internal;

import androidx.appcompat.widget.SwitchCompat$$ExternalSyntheticOutline0;

import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.jose.jwe.CryptoContext;
import com.adyen.threeds2.internal.jose.jwe.CryptoContextGenerator;
import com.adyen.threeds2.internal.jose.jwe.JsonWebEncryption;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class CipherOutputStream {
    /**
     * Byte table that decodeString walks; initStatics sets it before any decoding.
     */
    private static byte[] decodeTable = null;
    private static int decodeSeed = 0;
    /**
     * counter and seed are shared by every instance. Most steps set counter from seed, and
     * destroyContexts rewrites seed.
     */
    private static int counter;
    private static int seed;
    /**
     * Holds every context generated by encryptPayload, so that destroyContexts can release it; it
     * is null after destroy.
     */
    private ArrayList<CryptoContext> contexts = new ArrayList<>();

    static {
        initStatics();
        counter = 0;
        seed = 1;
    }

    static void initStatics() {
        decodeTable = new byte[]{};
        decodeSeed = 140;
    }

    // Builds the reflected method name from the encoded byte table.
    private static void decodeString(short base, int offset, short start, Object[] out) {
        // The first byte is start * 3 + 101. Each later byte is the previous one minus the next
        // table byte plus 2, reading from index 4 - base * 3 onward. The output is 7 - offset * 4
        // bytes long.
        int value = start * 3 + 101;
        byte[] table = decodeTable;
        int length = 7 - offset * 4;
        int index = 3 - base * 3;
        byte[] result = new byte[length];
        int last = length - 1;
        int position;
        if (table == null) {
            value = last + -index + 2;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            result[position] = (byte) value;
            index++;
            int next = position + 1;
            if (position == last) {
                // The hibyte constructor maps each byte to the char with that low byte and a zero
                // high byte, U+0000 to U+00FF.
                out[0] = new String(result, 0);
                return;
            }
            value = value + -table[index] + 2;
            position = next;
        }
    }

    /**
     * Expects args as {CipherOutputStream, CryptoContextGenerator, JSONObject}, the array that
     * encrypt builds.
     */
    private static Object encryptPayload(Object[] args) {
        try {
            CipherOutputStream stream = (CipherOutputStream) args[0];
            CryptoContextGenerator generator = (CryptoContextGenerator) args[1];
            JSONObject object = (JSONObject) args[2];
            // This reduces to seed + 0x3d. With seed 1 it is 62, an even number, so the 56 branch
            // below runs.
            int state = seed;
            int common = state & 0x3d;
            int diff = (state | 0x3d) & ~common;
            int carry = -(-(common << 1));
            int next = ((diff | carry) << 1) - (diff ^ carry);
            counter = next % 128;
            int parity = next % 2;
            byte[] bytes;
            CryptoContext context;
            Exception e;
            prepare: {
                try {
                    if (false) {
                        throw (GeneralSecurityException) null;
                    }
                    if ((parity != 0 ? 82 : 56) == 56) {
                        // Serializing with Charsets.UTF_8 triggers Charsets' static initializer if
                        // it has not run yet.
                        bytes = object.toString().getBytes(Charsets.UTF_8);
                        context = generator.generateCryptoContext();
                        // Recorded before encrypting, so destroy can release the context even if
                        // the reflective call then fails.
                        stream.contexts.add(context);
                        break prepare;
                    }
                    object.toString().getBytes(Charsets.UTF_8);
                    CryptoContext discardedContext = generator.generateCryptoContext();
                    stream.contexts.add(discardedContext);
                } catch (JSONException | GeneralSecurityException error) {
                    e = error;
                    throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
                }
                try {
                    throw null;
                } catch (Throwable error) {
                    throw error;
                }
            }
            // Like the earlier step, this reduces to seed + 0x27 and only updates counter.
            int encryptState = seed;
            int flipped = encryptState ^ 0x27;
            int doubled = (encryptState & 0x27 | flipped) << 1;
            int negated = -flipped;
            int encryptNext = (doubled & negated) + (doubled | negated);
            counter = encryptNext % 128;
            int encryptParity = encryptNext % 2;
            JsonWebEncryption encryption;
            int marker;
            try {
                Object[] invokeArgs = {bytes};
                byte zero = (byte) 0;
                byte zeroByte = (byte) zero;
                Object[] methodName = new Object[1];
                decodeString(zero, zeroByte, (byte) zeroByte, methodName);
                // Looks up, by the decoded name, a public CryptoContext method taking byte[], and
                // invokes it on the new context. Its result must be a JsonWebEncryption.
                encryption = (JsonWebEncryption) CryptoContext.class.getMethod((String) methodName[0], byte[].class)
                        .invoke(context, invokeArgs);
                // marker 48 (non-null bytes) enables the plaintext wipe below; 88 skips it.
                marker = bytes != null ? 48 : 88;
            } catch (Throwable error) {
                try {
                    // Method.invoke wraps a target's exceptions in InvocationTargetException, so
                    // the cause is rethrown to reach the catch below. Lookup failures that have no
                    // cause are rethrown as they are.
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                } catch (JSONException | GeneralSecurityException failure) {
                    e = failure;
                    throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
                }
            }
            if (marker != 88) {
                int wipeState = seed;
                int wipeCommon = wipeState & 0x77;
                int wipeUnion = wipeState ^ 0x77 | wipeCommon;
                int wipeNext = (wipeCommon ^ wipeUnion) + ((wipeUnion & wipeCommon) << 1);
                counter = wipeNext % 128;
                int wipeParity = wipeNext % 2;
                try {
                    if (false) {
                        throw (JSONException) null;
                    }
                    if (false) {
                        throw (GeneralSecurityException) null;
                    }
                    // Clear the plaintext once it has been encrypted.
                    Arrays.fill(bytes, (byte) 0);
                } catch (JSONException | GeneralSecurityException error) {
                    e = error;
                    throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
                }
                int wipedState = seed;
                int wipedLow = wipedState & 1;
                int wipedNext = wipedLow - ~(wipedState ^ 1 | wipedLow) - 1;
                counter = wipedNext % 128;
                int wipedParity = wipedNext % 2;
            }
            // The parity of this value decides whether the encryption is returned or a
            // NullPointerException is thrown.
            int finalState = seed;
            int finalNext = SwitchCompat$$ExternalSyntheticOutline0.m(finalState & 0x2c, finalState | 0x2c, 0, 1);
            counter = finalNext % 128;
            if ((finalNext % 2 != 0 ? 72 : 27) == 27) {
                return encryption;
            }
            try {
                throw null;
            } catch (Throwable error) {
                throw error;
            }
        } catch (Throwable thrown) {
            // rethrow passes any Throwable, checked or not, to the caller unchanged, without
            // wrapping it.
            throw rethrow(thrown);
        }
    }

    /**
     * Expects args as {CipherOutputStream}, the array that destroy builds.
     */
    private static Object destroyContexts(Object[] args) {
        CipherOutputStream stream = (CipherOutputStream) args[0];
        // next reduces to seed + 1. With seed 1 it is 2, so the else-if branch runs. A list
        // already nulled by an earlier destroy then skips to the end, which makes repeat calls do
        // nothing further.
        int state = seed;
        int low = state & 1;
        int diff = ~low & (state | 1);
        int carry = -(-(low << 1));
        int next = (diff & carry) + (carry | diff);
        counter = next % 128;
        release: {
            if ((next % 2 != 0 ? 26 : 48) != 48) {
                ArrayList<CryptoContext> contexts = stream.contexts;
                int missing;
                try {
                    int trap = 66 / 0;
                    missing = contexts != null ? 0 : 1;
                } catch (Throwable e) {
                    throw e;
                }
                if (missing != 0) {
                    break release;
                }
            } else if ((stream.contexts != null ? 0 : 1) != 0) {
                break release;
            }
            // Reduces to seed + 0x69, which is 106 with seed 1; being even, it skips the throw
            // below.
            int flipped = state & ~0x69 | ~state & 0x69;
            int doubled = -(-((state & 0x69) << 1));
            int iterateState = (flipped & doubled) + (doubled | flipped);
            counter = iterateState % 128;
            if ((iterateState % 2 != 0 ? 0 : 1) != 1) {
                stream.contexts.iterator();
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            Iterator<CryptoContext> iterator = stream.contexts.iterator();
            int loopState = seed;
            int loopSum = (loopState ^ 0x78) + ((loopState & 0x78) << 1);
            int loopNext = ((loopSum | 0xffffffff) << 1) - ~loopSum;
            counter = loopNext % 128;
            int loopParity = loopNext % 2;
            while (iterator.hasNext()) {
                int itemState = seed;
                int itemCommon = itemState & 0x3d;
                int itemDiff = (itemState | 0x3d) & ~itemCommon;
                int itemCarry = itemCommon << 1;
                int itemNext = (itemDiff & itemCarry) + (itemDiff | itemCarry);
                counter = itemNext % 128;
                int itemParity = itemNext % 2;
                CryptoContext context = iterator.next();
                // Null entries are skipped, and each other context is destroyed once.
                if ((context != null ? 86 : 59) == 86) {
                    // counter here is (seed + 0x3d) mod 128, so with seed 1 the new seed is (62 +
                    // 47) mod 128 = 109. That shared value changes later branch choices for every
                    // instance.
                    int destroyStep = counter + 47;
                    seed = destroyStep % 128;
                    int destroyParity = destroyStep % 2;
                    context.destroy();
                    int afterState = seed;
                    int afterNext = ((afterState | 0x5f) << 1) - ~-(~afterState & 0x5f | afterState & ~0x5f) - 1;
                    counter = afterNext % 128;
                    int afterParity = afterNext % 2;
                }
                int stepNext = seed + 7;
                counter = stepNext % 128;
                int stepParity = stepNext % 2;
            }
            // Empties the list, then drops it. The null field is what makes a later destroy skip
            // this block.
            stream.contexts.clear();
            stream.contexts = null;
            int clearState = seed;
            int clearNext = SwitchCompat$$ExternalSyntheticOutline0.m(clearState ^ 0x52, (clearState & 0x52) << 1, 0, 1);
            counter = clearNext % 128;
            int clearParity = clearNext % 2;
        }
        int endState = seed;
        int endNext = (endState ^ 0x21) - ~((endState & 0x21) << 1) - 1;
        counter = endNext % 128;
        int endParity = endNext % 2;
        return null;
    }

    // Selects encryption or cleanup from the opaque selector arguments.
    public static Object dispatch(Object[] args, int selector, int offset, int hash) {
        // The hash terms cancel, so the expression equals selector + offset whatever hash is.
        // encrypt's -600763008 + 600763008 = 0 runs encryptPayload, and destroy's -2118309934 +
        // 2118309935 = 1 runs destroyContexts.
        int notOffset = ~offset;
        int masked = ~(~hash | offset);
        int notSelector = ~selector;
        return (~(notSelector | notOffset) | masked) * 970 + (~(offset | notSelector) * 1940
                + ((~(notOffset | selector) | masked) * -970 + (offset * 971 + selector * -1939))) != 1
                ? encryptPayload(args) : destroyContexts(args);
    }

    /**
     * identityHashCode only feeds terms that cancel in dispatch. Failures from encryptPayload
     * propagate out, checked ones included.
     */
    final JsonWebEncryption encrypt(CryptoContextGenerator cryptoContextGenerator, JSONObject jSONObject) {
        return (JsonWebEncryption) dispatch(new Object[]{this, cryptoContextGenerator, jSONObject}, -600763008, 600763008,
                System.identityHashCode(this));
    }

    /**
     * Releases the recorded contexts; a second call finds contexts null and does nothing further.
     */
    final void destroy() {
        dispatch(new Object[]{this}, -2118309934, 2118309935, System.identityHashCode(this));
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
