/*
 * Builds two fixed request-header maps, one for JOSE bodies and one for plain JSON bodies, and
 * merges two JSON objects into a new one. Each header map is a LinkedHashMap whose names come from
 * the private block decoder, which turns an int array into characters using an unmasked key table.
 * The header values come from Headers.ContentType. merge reads both inputs and writes only to a
 * fresh object. The static counters are rewritten on every call and always reduced modulo 128, so
 * they stay in 0 to 127.
 */
package com.adyen.threeds2.internal.api.json;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import atd.decoder.FeistelState;

import com.adyen.threeds2.internal.Charsets;
import com.adyen.threeds2.internal.api.Headers;
import com.adyen.threeds2.internal.deviceinfo.parameter.common.OsName;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AlwaysFinishActivities;
import com.adyen.threeds2.internal.exception.NoConstructorException;
import com.adyen.threeds2.internal.util.DestroyableString;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers: request headers and merging of objects.
 */
public final class Json {
    /**
     * Shared counters updated by the public methods and the decoder; every update stores a sum
     * modulo 128.
     */
    private static int previousIndex;
    private static int currentIndex = 1;
    private static int stateCounter = 1;
    private static int compatState;
    /**
     * Masked key words; decodeString never uses them directly but first unmasks each one through
     * decodeKeyWord.
     */
    private static int[] keyTable = {};

    /**
     * Throws so the class can never be instantiated, even through reflection; all members are
     * static.
     */
    private Json() {
        throw new NoConstructorException();
    }

    // Decodes an obfuscated string block by block with a 16 round Feistel network.
    private static void decodeString(int[] encoded, int outputLength, Object[] result) {
        FeistelState tempTEA = new FeistelState();
        char[] tempChars = new char[4];
        char[] newValue = new char[encoded.length * 2];
        // This first pass only sizes the working key: the length of the unmasked array fixes how
        // many words the later copy takes.
        int[] key = keyTable;
        if (key != null) {
            int counter = currentIndex + 45;
            previousIndex = counter % 128;
            int parity = counter % 2;
            int len = key.length;
            int[] unmasked = new int[len];
            int i = 0;
            while (i < len) {
                unmasked[i] = AlwaysFinishActivities.Companion.decodeKeyWord(key[i]);
                i++;
                int loopCounter = previousIndex + 35;
                currentIndex = loopCounter % 128;
                int loopParity = loopCounter % 2;
            }
            key = unmasked;
        }
        int keyLength = key.length;
        // hasem is the working key; transformKey changes it in place before and after each block,
        // so each block sees a different key state.
        int[] hasem = new int[keyLength];
        int[] source = keyTable;
        if (source != null) {
            int counter = previousIndex + 45;
            currentIndex = counter % 128;
            int sourceLength;
            int[] unmasked;
            int start;
            if (counter % 2 == 0) {
                sourceLength = source.length;
                unmasked = new int[sourceLength];
                start = 1;
            } else {
                sourceLength = source.length;
                unmasked = new int[sourceLength];
                start = 0;
            }
            for (; start < sourceLength; start++) {
                unmasked[start] = AlwaysFinishActivities.Companion.decodeKeyWord(source[start]);
            }
            source = unmasked;
        }
        System.arraycopy(source, 0, hasem, 0, keyLength);
        tempTEA.index = 0;
        while (true) {
            int blockIndex = tempTEA.index;
            if (blockIndex >= encoded.length) {
                break;
            }
            // Each block packs two ints into four 16-bit chars, the high and low halves of
            // encoded[blockIndex] and then of the next int, which are joined back into 32-bit
            // halves; for example, a first word of 0x00410042 gives chars 0x0041 and 0x0042 and a
            // left half of 0x00410042.
            int firstWord = encoded[blockIndex];
            char c0 = tempChars[0] = (char) (firstWord >> 16);
            char c1 = tempChars[1] = (char) firstWord;
            char c2 = tempChars[2] = (char) (encoded[blockIndex + 1] >> 16);
            blockIndex++;
            char c3 = tempChars[3] = (char) encoded[blockIndex];
            tempTEA.left = (c0 << 16) + c1;
            tempTEA.right = (c2 << 16) + c3;
            FeistelState.transformKey(hasem);
            int counter = previousIndex + 103;
            currentIndex = counter % 128;
            int parity = counter % 2;
            // Each of the sixteen rounds XORs the left half with round key hasem[round], mixes it
            // and swaps the halves, so the key must hold at least 18 words, the last two being
            // used below.
            for (int round = 0; round < 16; round++) {
                int tempTEAreal = OsName.Companion.mixRound(tempTEA,
                        FeistelState.roundFunction(tempTEA.left ^= hasem[round]), tempTEA, tempTEA);
                tempTEA.left = tempTEA.right;
                tempTEA.right = tempTEAreal;
            }
            int left = tempTEA.left;
            int right = tempTEA.right;
            // Final whitening swaps the halves once more and XORs them with hasem[16] and
            // hasem[17].
            int newRight = left ^ hasem[16];
            tempTEA.right = newRight;
            int newLeft = right ^ hasem[17];
            tempTEA.left = newLeft;
            tempChars[0] = (char) (newLeft >>> 16);
            tempChars[1] = (char) newLeft;
            tempChars[2] = (char) (newRight >>> 16);
            tempChars[3] = (char) newRight;
            FeistelState.transformKey(hasem);
            // Four chars are written per block at twice the block index; nothing else in this loop
            // advances tempTEA.index, so progress relies on DestroyableString.l.
            int outputIndex = tempTEA.index;
            newValue[outputIndex * 2] = tempChars[0];
            newValue[outputIndex * 2 + 1] = tempChars[1];
            newValue[outputIndex * 2 + 2] = tempChars[2];
            newValue[outputIndex * 2 + 3] = tempChars[3];
            DestroyableString.l(tempTEA, tempTEA);
        }
        // Only the first outputLength chars become the string, dropping any extra chars of the
        // last block.
        result[0] = new String(newValue, 0, outputLength);
    }

    public static Map<String, List<String>> getJoseHeaders() {
        // A LinkedHashMap keeps the headers in the order they are added.
        Map<String, List<String>> requestProperties = new LinkedHashMap<>();
        Headers.ContentType joseType = Headers.ContentType.APPLICATION_JOSE;
        // The first header carries the JOSE content type with a UTF-8 charset parameter.
        List<String> firstHeaderValues = Arrays.asList(joseType.withCharset(Charsets.UTF_8).getValue());
        Object[] firstHeaderName = new Object[1];
        // normalizeMetaState(0) returns 0, so the requested name length is 12.
        decodeString(new int[]{}, KeyEvent.normalizeMetaState(0) + 12, firstHeaderName);
        requestProperties.put(((String) firstHeaderName[0]).intern(), firstHeaderValues);

        // The second header lists two types, JOSE first and then JSON.
        List<String> secondHeaderValues = Arrays.asList(joseType.getValue(),
                Headers.ContentType.APPLICATION_JSON.getValue());
        Object[] secondHeaderName = new Object[1];
        // lastIndexOf on an empty string finds nothing and returns -1, so the length is 6.
        decodeString(new int[]{}, TextUtils.lastIndexOf("", '0', 0, 0) + 7, secondHeaderName);
        requestProperties.put(((String) secondHeaderName[0]).intern(), secondHeaderValues);

        int counter = compatState + 57;
        stateCounter = counter % 128;
        int parity = counter % 2;
        return requestProperties;
    }

    public static Map<String, List<String>> getJsonHeaders() {
        Map<String, List<String>> requestProperties = new LinkedHashMap<>();
        Headers.ContentType jsonType = Headers.ContentType.APPLICATION_JSON;
        List<String> firstHeaderValues = Arrays.asList(jsonType.withCharset(Charsets.UTF_8).getValue());
        Object[] firstHeaderName = new Object[1];
        // The jump-tap timeout is far below 65536 ms, so the shift yields 0 and the length is 12.
        decodeString(new int[]{}, 12 - (ViewConfiguration.getJumpTapTimeout() >> 16), firstHeaderName);
        requestProperties.put(((String) firstHeaderName[0]).intern(), firstHeaderValues);

        List<String> secondHeaderValues = Arrays.asList(jsonType.getValue());
        Object[] secondHeaderName = new Object[1];
        // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216, so the length works out to 6.
        decodeString(new int[]{}, -16777210 - Color.rgb(0, 0, 0), secondHeaderName);
        requestProperties.put(((String) secondHeaderName[0]).intern(), secondHeaderValues);

        int counter = stateCounter + 97;
        compatState = counter % 128;
        if (counter % 2 == 0) {
            return requestProperties;
        }
        throw null;
    }

    public static JSONObject merge(JSONObject lhs, JSONObject rhs) throws JSONException {
        // The result is a new object, so neither lhs nor rhs gains or loses keys.
        JSONObject result = new JSONObject();

        Iterator<String> keysIterator = lhs.keys();
        while (keysIterator.hasNext()) {
            int counter = stateCounter + 65;
            compatState = counter % 128;
            if (counter % 2 == 0) {
                String key = keysIterator.next();
                result.put(key, lhs.get(key));
                continue;
            }
            String key = keysIterator.next();
            result.put(key, lhs.get(key));
            throw null;
        }

        // rhs is copied second, so on a duplicate key put replaces the lhs value; for example, lhs
        // {a:1, b:2} and rhs {b:3} give {a:1, b:3}.
        Iterator<String> keysIterator2 = rhs.keys();
        while (keysIterator2.hasNext()) {
            String key = keysIterator2.next();
            result.put(key, rhs.get(key));
            int counter = stateCounter + 107;
            compatState = counter % 128;
            int parity = counter % 2;
        }

        return result;
    }
}
