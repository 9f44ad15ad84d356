/*
 * Holds three consent strings and offers a static helper that joins map values in an order the
 * caller gives.
 */
package co.ixleza.sdk;

import android.util.Log;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class GppHeaderEncoder {
    private final String consentString;
    private final String consentStringStates;
    private final String customConsentString;

    public GppHeaderEncoder(
            @NotNull String consentString,
            @NotNull String consentStringStates,
            @NotNull String customConsentString
    ) {
        super();
        this.consentString = consentString;
        this.consentStringStates = consentStringStates;
        this.customConsentString = customConsentString;
    }

    /**
     * The result depends only on the arguments and reads no instance field. An empty order array
     * yields an empty string, and each map value must be a String or the cast fails.
     */
    public static String encodeToBitString(
            @NotNull HashMap fields,
            @NotNull String[] bitstring
    ) {
        StringBuilder encodedString = new StringBuilder();
        String[] propertiesOrder = bitstring;
        int index = 0;

        for (int length = bitstring.length; index < length; ++index) {
            String propertyName = propertiesOrder[index];
            // Missing keys are logged under the GPPHeader tag and skipped, so the output just gets
            // shorter. For order {a,b,c} with a="1" and c="0", the result is "10".
            if (fields.containsKey(propertyName)) {
                String value = (String)fields.get(propertyName);
                encodedString.append(value);
            } else {
                Log.e("GPPHeader", "encodeToBitString: field not found " + propertyName);
            }
        }

        return encodedString.toString();
    }
}
