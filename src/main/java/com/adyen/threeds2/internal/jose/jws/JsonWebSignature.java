/*
 * Builds and checks compact JSON Web Signatures. The create method signs the encoded header and
 * payload with a private key. The fromCompactRepresentation method splits compact text into
 * header, payload and signature parts. The verify and verifyAny methods check the header's
 * certificate chain, then check the signature with the first chain certificate's public key. Two
 * pairs of static counters are rewritten on nearly every call, and some branches depend on their
 * parity. Call destroy last, because it nulls the parts that verify reads.
 */
package com.adyen.threeds2.internal.jose.jws;

import atd.decoding.DecryptState;

import com.adyen.threeds2.exception.SDKRuntimeException;
import com.adyen.threeds2.internal.Charsets;
import com.adyen.threeds2.internal.api.Response;
import com.adyen.threeds2.internal.api.challenge.CipherOutputStream$$ExternalSyntheticOutline0;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoCaps;
import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.event.CompletionEventImpl;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.jose.jwa.signing.SigningAlgorithm;
import com.adyen.threeds2.internal.jose.jwk.JsonWebKeyPair;
import com.adyen.threeds2.internal.jose.util.JsonWebComponent;
import com.adyen.threeds2.internal.jose.util.X509Util;
import com.adyen.threeds2.internal.parameters.AuthenticationRequestParametersImpl;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Instances come only from create or fromCompactRepresentation, because the constructor is
 * private.
 */
public final class JsonWebSignature {
    /**
     * The decode method rewrites flowState and flowStateNext. Each is set to the other plus a
     * constant, modulo 128, so both stay within 0 to 127.
     */
    private static int flowState;
    private static int flowStateNext = 1;
    /**
     * This character table is unmasked and sliced by decode. The static initializer sets it
     * through initCharTable.
     */
    private static char[] encodedChars;
    /**
     * The public methods update mslCounter and compatCounter in turn. Each is set to the other
     * plus a constant, modulo 128. Example: the initializer computes 1 + 57 = 58, so compatCounter
     * starts at 58.
     */
    private static int mslCounter = 1;
    private static int compatCounter;

    static {
        initCharTable();
        int mslNext = mslCounter + 57;
        compatCounter = mslNext % 128;

        int parityCheck = mslNext % 2;
    }

    /**
     * The destroy method nulls these fields. The verify and verifyAny methods dereference them, so
     * those methods must run before destroy.
     */
    private JWSHeader header;
    private JWSPayload payload;
    private JWSSignature signature;

    private JsonWebSignature(JWSHeader header, JWSPayload payload, JWSSignature signature) {

        this.header = header;
        this.payload = payload;
        this.signature = signature;
    }

    /**
     * Signs with the algorithm that the header reports, using the key pair's private key. Any
     * GeneralSecurityException from sign propagates unchanged. The verify method rebuilds the same
     * signing input, so the two methods must build it the same way.
     */
    public static JsonWebSignature create(JsonWebKeyPair keyPair, JWSHeader header, JWSPayload payload) throws GeneralSecurityException {

        byte[] signedInput = signingInput(header.toBase64String(), payload.toBase64String());
        byte[] signatureBytes = header.getSigningAlgorithm().sign(signedInput, keyPair.getPrivateKey());

        JWSSignature signature = new JWSSignature(signatureBytes);
        JsonWebSignature webSignature = new JsonWebSignature(header, payload, signature);
        int next = compatCounter + 109;
        mslCounter = next % 128;
        int parity = next % 2;
        return webSignature;
    }

    // Joins the encoded header and payload with the decoded separator and returns the UTF-8 bytes.
    private static byte[] signingInput(String encodedHeader, String encodedPayload) {
        // Both sign and verify work on the UTF-8 bytes of this joined text, so changing the join
        // changes every signature.
        StringBuilder input = new StringBuilder(encodedHeader)
                .append(decode("", true, new int[]{}).intern())
                .append(encodedPayload);

        String inputString = input.toString();
        byte[] result = inputString.getBytes(Charsets.UTF_8);
        int next = mslCounter + 83;
        compatCounter = next % 128;
        int parity = next % 2;

        return result;
    }

    /**
     * Splits the compact text on a pattern returned by decode. A wrong segment count throws a
     * CRYPTO_FAILURE exception. Which count is required depends on the parity of compatCounter +
     * 101.
     */
    public static JsonWebSignature fromCompactRepresentation(String compact, List<SigningAlgorithm> allowedSigningAlgorithms) throws ThreeDS2ChallengeException {
        String[] segments;
        int next = compatCounter + 101;
        mslCounter = next % 128;
        if (next % 2 == 0) {
            // String.split treats its argument as a regular expression and drops trailing empty
            // strings, so an empty final segment lowers the count.
            segments = compact.split(decode("\0\0", true, new int[]{}).intern());
            if (segments.length != 4) {
                SdkRuntimeError error = SdkRuntimeError.CRYPTO_FAILURE;
                throw error.toSdkRuntimeException();
            }
        } else {
            segments = compact.split(decode("\0\0", true, new int[]{}).intern());
            if (segments.length != 3) {
                SdkRuntimeError error = SdkRuntimeError.CRYPTO_FAILURE;
                throw error.toSdkRuntimeException();
            }
        }

        // Only the header receives the allowed algorithms. Only the first three segments are read.
        JWSHeader header = new JWSHeader(segments[0], allowedSigningAlgorithms);
        JWSPayload payload = new JWSPayload(segments[1]);
        JWSSignature signature = new JWSSignature(segments[2]);
        JsonWebSignature webSignature = new JsonWebSignature(header, payload, signature);
        int after = compatCounter + 21;
        mslCounter = after % 128;
        if (after % 2 != 0) {
            return webSignature;
        }
        throw null;
    }

    /**
     * Destroys and drops each non-null part, so a second call finds nothing left to destroy.
     */
    public final void destroy() {
        if (this.header != null) {
            this.header.destroy();
            this.header = null;
            int i = (compatCounter + 31);
            mslCounter = i % 128;
            int parity = i % 2;
        }
        final JsonWebComponent payload = this.payload;
        if (payload != null) {
            int nextCheck = compatCounter + 119;
            mslCounter = nextCheck % 128;
            if (nextCheck % 2 != 0) {
                payload.destroy();
                this.payload = null;
            } else {
                payload.destroy();
                this.payload = null;
                int trap = 28 / 0;
            }
        }
        JsonWebComponent signature = this.signature;
        if (signature != null) {
            signature.destroy();
            this.signature = null;
            int b = (compatCounter + 7);
            mslCounter = b % 128;
            int parity = b % 2;
        }
    }

    /**
     * Returns the stored header, which is null after destroy. The call also steps the shared
     * counters.
     */
    public final JWSHeader getHeader() {

        int l = compatCounter + 93;
        int msl = mslCounter = l % 128;
        int parity = l % 2;
        JWSHeader header = this.header;
        int after = msl + 81;
        compatCounter = after % 128;
        int parityAfter = after % 2;
        return header;
    }

    public final JWSPayload getPayload() {
        int l = compatCounter;
        mslCounter = (l + 113) % 128;
        int parity = (l + 113) % 2;
        JWSPayload payload = this.payload;
        mslCounter = (l + 105) % 128;
        int parityAfter = (l + 105) % 2;
        return payload;

    }

    public final JWSSignature getSignature() {

        int b = compatCounter + 75;
        mslCounter = b % 128;
        if (b % 2 != 0) {
            return signature;
        }
        throw null;

    }

    /**
     * The chain check runs first. The method then rebuilds the signing input and checks the raw
     * signature bytes against it.
     */
    public final void verify(X509Certificate x509Certificate) {

        int a = compatCounter + 1;
        mslCounter = a % 128;
        int parityStart = a % 2;
        X509Util.verifyChain(x509Certificate, header.getCertificates());

        byte[] data = signingInput(header.toBase64String(), payload.toBase64String());
        SigningAlgorithm algorithm = header.getSigningAlgorithm();

        // This flag records a false verification result. The CRYPTO_FAILURE exception is then
        // raised after the try block and after the counter update.
        final int[] verifyFlag = {0};
        try {
            // List.get(0) throws IndexOutOfBoundsException when the header chain is empty.
            PublicKey publicKey = header.getCertificates().get(0).getPublicKey();
            boolean verified = algorithm.verify(signature.getRaw(), data, publicKey);

            if (!verified) {
                verifyFlag[0] = 1;
            }
        } catch (GeneralSecurityException e) {
            // Provider errors are wrapped together with their cause. A plain false verification
            // result raises an exception without a cause.
            SdkRuntimeError error = SdkRuntimeError.CRYPTO_FAILURE;
            throw error.toSdkRuntimeException(e);
        }
        int check = compatCounter;
        if (verifyFlag[0] == 0) {
            mslCounter = (check + 65) % 128;
            int parity = (check + 65) % 2;
            return;
        }
        mslCounter = (check + 121) % 128;
        int parity = (check + 121) % 2;
        SdkRuntimeError error = SdkRuntimeError.CRYPTO_FAILURE;
        throw error.toSdkRuntimeException();
    }

    // Tries the header chain's last certificate when it is among the given ones, then each given certificate.
    public final void verifyAny(List<X509Certificate> certificates) {

        int start = compatCounter + 101;
        mslCounter = start % 128;
        int parityStart = start % 2;
        List<X509Certificate> certs = header.getCertificates();
        // The disjoint call is true when no given certificate equals any certificate in the header
        // chain, and then this shortcut is skipped. Example: for the given list [A, B] and the
        // chain [L, I, A], A is shared, so verify(A) runs first because A is the chain's last
        // entry. A failure there falls through to the loop.
        boolean skipToEnd = Collections.disjoint(certificates, certs);
        if (!skipToEnd) {
            int shared = compatCounter + 101;
            mslCounter = shared % 128;
            int parityShared = shared % 2;
            X509Certificate lastCert = certs.get(certs.size() - 1);
            try {
                verify(lastCert);
                return;
            } catch (SDKRuntimeException e) {
            }
        }

        Iterator<X509Certificate> iterator = certificates.iterator();
        int loopStart = compatCounter + 113;
        mslCounter = loopStart % 128;
        int parityLoop = loopStart % 2;
        // The loop tries the candidates in list order, and the first one that verifies ends the
        // method. Only SDKRuntimeException is caught, so any other exception type escapes the
        // loop.
        while (iterator.hasNext()) {
            X509Certificate cert = iterator.next();
            try {
                verify(cert);
            } catch (SDKRuntimeException ignored) {
                continue;
            }
            int done = mslCounter + 67;
            compatCounter = done % 128;
            int parityDone = done % 2;
            return;
        }

        // Reached when the list is empty or when every candidate has failed.
        SdkRuntimeError error = SdkRuntimeError.CRYPTO_FAILURE;
        throw error.toSdkRuntimeException();
    }

    /**
     * Sets the table that decode reads, so it must run before any call to decode.
     */
    static void initCharTable() {
        encodedChars = new char[]{};
    }

    /**
     * Builds a string from a slice of the unmasked table. The params array holds the start,
     * length, rotation and shift. The slice is optionally mixed with the input bytes, then
     * optionally shifted and reversed. Finally the rotation is subtracted from every character.
     */
    private static String decode(String input, boolean reverse, int[] params) {
        try {
            byte[] inputBytes = null;
            if (input != null) {
                int next = flowStateNext + 63;
                flowState = next % 128;
                int parity = next % 2;
                // ISO-8859-1 encodes each character 0 to 255 as one byte, so byte positions line
                // up with character positions.
                inputBytes = input.getBytes("ISO-8859-1");
            }
            DecryptState state = new DecryptState();
            int start = params[0];
            int length = params[1];
            int rotation = params[2];
            int shift = params[3];

            char[] encoded = encodedChars;
            char[] decoded;
            if (encoded != null) {
                decoded = new char[encoded.length];
                for (int i = 0; i < decoded.length; i++) {
                    decoded[i] = Response.Builder.unmaskChar(encoded[i]);
                }
            } else {
                decoded = encoded;
            }

            char[] substring = new char[length];
            // System.arraycopy throws IndexOutOfBoundsException when start + length runs past the
            // table.
            System.arraycopy(decoded, start, substring, 0, length);

            char[] result = substring;
            if (inputBytes != null) {
                result = new char[length];
                char lastChar = 0;
                state.index = 0;
                while (state.index < length) {
                    // A byte equal to 1 selects combineChars, and any other byte selects
                    // chainChars. Both take the previous output character, so each output depends
                    // on every earlier position.
                    boolean condition = inputBytes[state.index] == 1;
                    int check = condition ? 34 : 57;
                    if (!(check == 57)) {
                        result[state.index] = ((TextAutoCaps.Companion) null).combineChars(substring[state.index], lastChar);
                        int next = flowStateNext + 37;
                        flowState = next % 128;
                        int parity = next % 2;
                    } else {
                        result[state.index] = AuthenticationRequestParametersImpl.chainChars(substring[state.index], lastChar);
                    }

                    lastChar = result[state.index];
                    CompletionEventImpl.advanceIndex(state, state);
                }
            }

            if (shift > 0) {
                substring = new char[length];
                CipherOutputStream$$ExternalSyntheticOutline0.m(
                        result, 0, substring, 0, length, length, shift,
                        substring, 0, result, shift, substring, shift, result, 0
                );
                int next = flowStateNext + 3;
                flowState = next % 128;
                int parity = next % 2;
            }

            if (reverse) {
                int next = flowStateNext + 87;
                flowState = next % 128;
                int parity = next % 2;
                substring = new char[length];
                state.index = 0;
                while (state.index < length) {
                    int index = state.index;
                    int turn = flowState + 45;
                    flowStateNext = turn % 128;
                    if (turn % 2 == 0) {
                        substring[index] = result[(length << index) / 0];
                        index %= 1;
                    } else {
                        // Reads the characters back to front. Example: for length 3, the output is
                        // result[2], result[1], result[0].
                        substring[index] = result[length - index - 1];
                        index++;
                    }
                    state.index = index;
                }
                result = substring;
            }

            if (rotation > 0) {
                state.index = 0;
                while (state.index < length) {
                    int next = flowState + 25;
                    flowStateNext = next % 128;
                    int parity = next % 2;
                    // The compound assignment narrows back to char, so the subtraction wraps
                    // modulo 65536.
                    result[state.index] -= params[2];
                    state.index++;
                }
            }

            String output = new String(result);
            int next = flowState + 71;
            flowStateNext = next % 128;
            int parity = next % 2;
            return output;
        } catch (Throwable e) {
            // Every Throwable, checked or not, is rethrown unchanged.
            throw rethrow(e);
        }
    }

    /**
     * The unchecked cast to T lets a checked exception leave without being declared. The
     * RuntimeException return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }


}
