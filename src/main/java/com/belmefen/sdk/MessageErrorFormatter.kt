/*
 * Ignores HTTP errors, and through its companion formats event descriptions and raises
 * serialization missing-field errors from seen and expected bitmasks.
 */
package com.belmefen.sdk

import co.ixleza.sdk.ProcessEvent
import com.belmefen.sdk.internal.tasks.ErrorCallback
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.descriptors.SerialDescriptor

internal class MessageErrorFormatter:ErrorCallback{

    override fun onError(error: HttpError) {
        // HTTP errors are ignored
    }


    companion object{
        fun describe(error: ProcessEvent): String {
            val keyPart = error.key + "key: "
            val name = error.name
            // With no name, the key and timestamp parts are joined by a semicolon inside braces,
            // and filterNotNull drops the null entry.
            if (name == null) {
                val timestampPart = error.timestamp.toString() + "date: "
                return "{" + arrayOf(keyPart, null, timestampPart).filterNotNull().joinToString("; ") + "}"
            }
            return name + "message: "
        }

        fun throwMissingFieldException(seen: Int, expected: Int, descriptor: SerialDescriptor): Nothing {
            val missingFields = mutableListOf<String>()
            // Bits set in expected but not in seen mark missing fields; for example, expected
            // 0b111 and seen 0b101 give mask 0b010, so element 1 is reported.
            var mask = seen.inv() and expected
            var i = 0
            while (i < 32) { // each set bit marks a missing field
                if (mask and 0b1 != 0) missingFields += descriptor.getElementName(i)
                // ushr shifts in zeros, so a set top bit is not copied down.
                mask = mask ushr 1
                ++i

            }
            val message = missingFieldMessage(descriptor.serialName, missingFields)
            throw MissingFieldException(missingFields, message, null)
        }

        /**
         * Exactly one missing field gets the singular wording, and any other count uses the list
         * form.
         */
        private fun missingFieldMessage(className: String, missingFields: List<String>): String = when (missingFields.size) {
            1 -> "Field '${missingFields[0].toString()}' is required for type with serial name '$className', but it was missing"
            else -> "Fields ${missingFields.toString()} are required for type with serial name '$className', but they were missing"
        }

    }
}
