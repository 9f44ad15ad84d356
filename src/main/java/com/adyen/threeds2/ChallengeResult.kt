/*
 * Models the four outcomes a challenge can end with as one sealed type, so callers can branch over
 * Completed, Cancelled, Timeout and Error exhaustively. The last three take a status that, when
 * omitted, comes from a private companion routine that rebuilds a fixed string from encoded input;
 * each class has its own decoding scheme and its own counters. Their property getters also advance
 * companion counters shared by every instance of that class, so the branch a getter takes depends
 * on earlier reads across all instances. Completed is a plain holder with no companion state.
 */
package com.adyen.threeds2

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.util.TypedValue
import atd.decoding.CipherState
import atd.decoding.KeyStreamState
import atd.decoding.PairDecodeState
import atd.decoding.ShiftDecodeState
import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierIdName
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.PasspointFqdn

sealed interface ChallengeResult {

    /**
     * Represents a completed challenge result.
     *
     * @property transactionStatus The status of the transaction.
     */
    class Completed(

        val transactionStatus: String
    ) : ChallengeResult

    /**
     * Represents a cancelled challenge result.
     *
     * @property transactionStatus The status of the transaction.
     * @property additionalDetails Additional details about the cancellation.
     */
    class Cancelled(
        transactionStatus: String = defaultTransactionStatus(),
        additionalDetails: String
    ) : ChallengeResult {

        /**
         * Each read stores (readState + 107) mod 128 in readStep and returns the field only when
         * the sum is odd; with readState at its initial 0, the sum is 107.
         */
        val transactionStatus: String = transactionStatus
            get() {
                val step = readState + 107
                readStep = step % 128
                if (step % 2 != 0) {
                    return field
                }
                throw NullPointerException()
            }

        /**
         * Uses readStep and writes readState, the opposite direction from transactionStatus, so
         * reading one property changes the branch the other takes next; from readStep 1 the sum is
         * 82 and the even branch returns the field.
         */
        val additionalDetails: String = additionalDetails
            get() {
                val step = readStep + 81
                readState = step % 128
                val value: String
                if (step % 2 == 0) {
                    value = field
                } else {
                    value = field
                    val quotient = 74 / 0
                }
                return value
            }

        companion object {

            /**
             * decodeState and decodeStep are rolling counters written only by decode; each update
             * keeps them within 0..127.
             */
            private var decodeState = 0
            private var decodeStep = 1
            private var readState: Int
            private var readStep: Int
            private var decodeKey: Long

            init {
                System.loadLibrary("")
                readState = 0
                readStep = 1
                decodeKey = -8707616960996523483L
            }

            /**
             * c is implemented in native code, so its library has to be loaded before the first
             * decode; decode calls it once per payload char with the unmasked value, the char's
             * offset past the prefix, and decodeKey.
             */
            @JvmStatic
            external fun c(value: Long, position: Long, key: Long): Char

            // Decodes the default status string.
            private fun defaultTransactionStatus(): String {
                // complexToFraction of 0 with both bases 0 yields 0.0f, so seed reaches decode as
                // 0.
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val seed = if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
                val result = arrayOfNulls<Any>(1)
                decode("", seed, result)
                // decode hands its String back through the one-slot array; interning makes equal
                // default statuses share one canonical String.
                return (result[0] as String).intern()
            }

            /**
             * The buffer from KeyStreamState.prepare is treated as four leading mask chars
             * followed by the payload, and only the payload reaches the result.
             */
            private fun decode(encoded: String?, seed: Int, result: Array<Any?>) {
                var chars: Any? = encoded
                val step = decodeStep + 113
                decodeState = step % 128
                if (encoded != null) {
                    chars = encoded.toCharArray()
                    val nextStep = decodeState + 77
                    decodeStep = nextStep % 128
                }
                val source = chars as CharArray?
                val state = KeyStreamState()
                // prepare gets decodeKey XORed with a fixed constant, while c below gets decodeKey
                // unchanged.
                val stream = KeyStreamState.prepare(decodeKey xor 0x1e22cd2f140bc253L, source, seed)
                // Starting at 4 skips the mask chars, which have to stay intact because every
                // later char is XORed with one of them.
                state.index = 4
                val loopStep = decodeState + 57
                decodeStep = loopStep % 128
                // Characters after the four-character prefix are unmasked by the native routine
                while (true) {
                    val index = state.index
                    if (index >= stream.size) {
                        break
                    }
                    val offset = index - 4
                    state.offset = offset
                    // Each payload char is XORed with mask char index % 4 before c sees it; for
                    // example, index 9 uses stream[1] and passes offset 5. The returned char
                    // overwrites its own slot, leaving slots 0 to 3 unchanged.
                    stream[index] = c((stream[index].code xor stream[index % 4].code).toLong(), offset.toLong(), decodeKey)
                    // The loop ends only once advanceKeyStream has moved state.index up to
                    // stream.size.
                    advanceKeyStream(state, state)
                }
                // Dropping the four mask chars means a buffer of n chars yields a string of n - 4.
                result[0] = String(stream, 4, stream.size - 4)
            }
        }
    }

    /**
     * Represents a timeout challenge result.
     *
     * @property transactionStatus The status of the transaction.
     * @property additionalDetails Additional details about the timeout.
     */
    class Timeout(
        transactionStatus: String = defaultTransactionStatus(),
        additionalDetails: String
    ) : ChallengeResult {

        /**
         * Reads readState once but writes readStep twice, so only (readState + 29) mod 128
         * survives; the field is returned on every path.
         */
        val transactionStatus: String = transactionStatus
            get() {
                val state = readState
                val step = state + 67
                readStep = step % 128
                val value = field
                val nextStep = state + 29
                readStep = nextStep % 128
                return value
            }

        /**
         * Chains the counters: from readState 0, readStep becomes 117 and readState becomes (117 +
         * 77) mod 128 = 66, then the field is returned.
         */
        val additionalDetails: String = additionalDetails
            get() {
                val step = readState + 117
                readStep = step % 128
                val value = field
                val nextStep = readStep + 77
                readState = nextStep % 128
                return value
            }

        companion object {

            private var decodeState = 0
            private var decodeStep = 1
            /**
             * pairKey and alphabet are held masked and are unmasked with CipherState.unmaskChar on
             * each decode; pairKey becomes the grid width.
             */
            private var pairKey: Char = '\uda0b'
            private var readState = 0
            private var readStep = 1
            private var alphabet: CharArray? = charArrayOf('\uefc5')

            // Decodes the default status string.
            private fun defaultTransactionStatus(): String {
                val length = -Process.getGidForName("")
                // resolveOpacity returns its argument when both arguments are equal, so
                // resolveOpacity(0, 0) is 0 and shift is 33.
                val shift = (Drawable.resolveOpacity(0, 0) + 33).toByte()
                val result = arrayOfNulls<Any>(1)
                decode(length, shift, "", result)
                return (result[0] as String).intern()
            }

            /**
             * Decodes length chars from source in three steps: differing pairs go through a grid
             * lookup in the unmasked alphabet, while equal pairs and an odd trailing char are
             * shifted down by shift; a final XOR pass then runs over the output.
             */
            private fun decode(length: Int, shift: Byte, encoded: String?, result: Array<Any?>) {
                val chars: Any?
                if (encoded != null) {
                    val step = decodeState + 117
                    decodeStep = step % 128
                    chars = encoded.toCharArray()
                } else {
                    chars = encoded
                }
                // source is dereferenced only when length is at least 1, so a null encoded works
                // only with length 0.
                val source = chars as CharArray?
                val state = PairDecodeState()
                // The unmasked chars go into a fresh array, so alphabet stays masked for the next
                // call.
                val maskedAlphabet = alphabet
                val table: CharArray?
                if (maskedAlphabet != null) {
                    val step = decodeStep + 27
                    decodeState = step % 128
                    val alphabetLength: Int
                    val unmasked: CharArray
                    if (step % 2 == 0) {
                        alphabetLength = maskedAlphabet.size
                        unmasked = CharArray(alphabetLength)
                    } else {
                        alphabetLength = maskedAlphabet.size
                        unmasked = CharArray(alphabetLength)
                    }
                    var index = 0
                    while (index < alphabetLength) {
                        val loopStep = decodeStep + 13
                        decodeState = loopStep % 128
                        if (loopStep % 2 == 0) {
                            unmasked[index] = CipherState.unmaskChar(maskedAlphabet[index])
                            index++
                            continue
                        }
                        unmasked[index] = CipherState.unmaskChar(maskedAlphabet[index])
                        index = index ushr 0
                    }
                    table = unmasked
                } else {
                    table = maskedAlphabet
                }
                // width is the row length of the alphabet viewed as a grid, where position = row *
                // width + column; for example, width 5, row 2 and column 3 give 13.
                val width = CipherState.unmaskChar(pairKey)
                val decoded = CharArray(length)
                val pairEnd: Int
                // An odd length leaves one unpaired char: with length 7, pairEnd is 6 and
                // decoded[6] is source[6] minus shift.
                if (length % 2 != 0) {
                    pairEnd = length - 1
                    decoded[pairEnd] = (source!![pairEnd].code - shift).toChar()
                } else {
                    pairEnd = length
                }
                if (pairEnd > 1) {
                    state.index = 0
                    val step = decodeStep + 53
                    decodeState = step % 128
                    // Characters are decoded in pairs against the table
                    while (true) {
                        val index = state.index
                        if (index >= pairEnd) {
                            break
                        }
                        val first = source!![index]
                        state.firstChar = first
                        val second = source[index + 1]
                        state.secondChar = second
                        if (first != second) {
                            // locatePairColumn fills the row and column fields of state for both
                            // chars; its return value, compared with firstColumn, selects the
                            // same-column case.
                            val column = GetInstallerPackageName.locatePairColumn(
                                state, state, width, state, state, width, state, state, width, state, state,
                                width, state
                            )
                            val firstColumn = state.firstColumn
                            if (column == firstColumn) {
                                // In the same-column case, the first output position comes from
                                // sameColumnIndex, and the second keeps secondRow with
                                // firstColumn.
                                val firstPosition = PasspointFqdn.sameColumnIndex(
                                    state, state, width, width, state, state, width, width, state, width, state
                                )
                                val secondPosition = state.secondRow * width.code + state.firstColumn
                                val out = state.index
                                decoded[out] = table!![firstPosition]
                                decoded[out + 1] = table[secondPosition]
                            } else {
                                val firstRow = state.firstRow
                                val secondRow = state.secondRow
                                if (firstRow != secondRow) {
                                    val secondPosition = secondRow * width.code + state.secondColumn
                                    val out = state.index
                                    decoded[out] = table!![firstRow * width.code + firstColumn]
                                    decoded[out + 1] = table[secondPosition]
                                } else {
                                    // In the same-row case, both columns move one step left with
                                    // wraparound; adding width first keeps the remainder
                                    // non-negative, so width 5 and column 0 give (0 + 5 - 1) % 5 =
                                    // 4. The shifted columns are then swapped between the two
                                    // outputs.
                                    state.secondColumn = (state.secondColumn + width.code + -1) % width.code
                                    val shiftedSecondColumn = state.secondColumn
                                    state.firstColumn = (firstColumn + width.code + -1) % width.code
                                    val shiftedFirstColumn = state.firstColumn
                                    val out = state.index
                                    decoded[out] = table!![firstRow * width.code + shiftedSecondColumn]
                                    decoded[out + 1] = table[secondRow * width.code + shiftedFirstColumn]
                                }
                            }
                        } else {
                            decoded[index] = (first.code - shift).toChar()
                            decoded[index + 1] = (second.code - shift).toChar()
                        }
                        // Advancing by two from 0 keeps the index even, so it stops exactly at
                        // pairEnd.
                        state.index += 2
                    }
                }
                // decodeState is not changed inside this loop, so the parity of step is the same
                // on every pass: an odd sum XORs every char with 0x359a, and an even sum XORs only
                // indices 0, 12, 24 and so on with 0x5578.
                var index = 0
                while (index < length) {
                    val step = decodeState + 53
                    decodeStep = step % 128
                    if (step % 2 == 0) {
                        decoded[index] = (decoded[index].code xor 0x5578).toChar()
                        index += 12
                        continue
                    }
                    decoded[index] = (decoded[index].code xor 0x359a).toChar()
                    index++
                }
                result[0] = String(decoded)
            }
        }
    }

    /**
     * Represents an error challenge result.
     *
     * @property transactionStatus The status of the transaction.
     * @property additionalDetails Additional details about the error.
     */
    class Error(
        transactionStatus: String = defaultTransactionStatus(),
        additionalDetails: String
    ) : ChallengeResult {

        /**
         * Stores readStep + 59 in readState; from readStep 1 the sum is 60, which is even, so the
         * field is returned.
         */
        val transactionStatus: String = transactionStatus
            get() {
                val step = readStep + 59
                readState = step % 128
                if (step % 2 == 0) {
                    return field
                }
                throw NullPointerException()
            }

        /**
         * Two chained updates: from readStep 1, readState becomes 88 and readStep becomes (88 +
         * 115) mod 128 = 75, and the odd sum 203 lets the field through.
         */
        val additionalDetails: String = additionalDetails
            get() {
                val step = readStep + 87
                readState = step % 128
                val value = field
                val nextStep = readState + 115
                readStep = nextStep % 128
                if (nextStep % 2 != 0) {
                    return value
                }
                throw NullPointerException()
            }

        companion object {

            private var decodeState = 0
            private var decodeStep = 1
            private var readStep = 1
            private var decodeKey = -8511622609668861213L
            private var readState = 0

            // Decodes the default status string.
            private fun defaultTransactionStatus(): String {
                val minVolume = AudioTrack.getMinVolume()
                // AudioTrack.getMinVolume() returns 0.0f, so the sign term is 0 and seed is 12101.
                val seed = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 12101
                val result = arrayOfNulls<Any>(1)
                decode("", seed, result)
                return (result[0] as String).intern()
            }

            /**
             * Runs two passes: the first turns each source char into a Long through
             * SimCarrierIdName.mixChar combined with a decodeKey-derived mask, and the second
             * narrows each Long back to a char.
             */
            private fun decode(encoded: String?, seed: Int, result: Array<Any?>) {
                var chars: Any? = encoded
                if (encoded != null) {
                    chars = encoded.toCharArray()
                    val step = decodeState + 75
                    decodeStep = step % 128
                }
                val source = chars as CharArray?
                val state = ShiftDecodeState()
                state.seed = seed
                // encoded must be non-null here because source!! throws otherwise; its length
                // sizes both the values array and the output array.
                val length = source!!.size
                val values = LongArray(length)
                state.index = 0
                while (true) {
                    val index = state.index
                    if (index >= source.size) {
                        val decoded = CharArray(length)
                        // The first pass leaves state.index at source.size, so it is reset before
                        // the output pass walks the same indices.
                        state.index = 0
                        while (true) {
                            val outIndex = state.index
                            if (outIndex >= source.size) {
                                result[0] = String(decoded)
                                return
                            }
                            // toInt().toChar() keeps only the low 16 bits of each Long, so mask
                            // bits above them never reach the string.
                            decoded[outIndex] = values[outIndex].toInt().toChar()
                            ChallengeMessageRequest.advanceShiftDecode(state, state)
                        }
                    }
                    // decodeStep is not updated in this loop, so every char takes the same branch:
                    // an odd sum ORs in the bits the constant shares with decodeKey, and an even
                    // sum XORs with the XOR of the two.
                    val step = decodeStep + 67
                    decodeState = step % 128
                    if (step % 2 != 0) {
                        values[index] = SimCarrierIdName.mixChar(source[index], state, state) or
                            (0x754218d93382158bL and decodeKey)
                    } else {
                        values[index] = SimCarrierIdName.mixChar(source[index], state, state) xor
                            (0x754218d93382158bL xor decodeKey)
                    }
                    // Both loops end only once advanceShiftDecode has moved state.index up to
                    // source.size.
                    ChallengeMessageRequest.advanceShiftDecode(state, state)
                }
            }
        }
    }
}
