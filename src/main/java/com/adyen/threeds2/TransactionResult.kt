/*
 * Models a transaction's outcome as a sealed type: Success carries the Transaction, and Failure
 * carries a status and details. When no status is given, Failure takes one from a companion
 * routine that unmasks a key schedule, runs a block decode over two ints and keeps only the
 * leading chars. Failure's getters advance companion counters shared by all instances, so their
 * branches depend on earlier reads.
 */
package com.adyen.threeds2

import android.view.KeyEvent
import atd.decoding.CipherState
import com.adyen.threeds2.internal.deviceinfo.parameter.common.OsName
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AlwaysFinishActivities
import com.adyen.threeds2.internal.util.DestroyableString

sealed interface TransactionResult {
    class Success(
        val transaction: Transaction
    ) : TransactionResult

    class Failure(
        transactionStatus: String = defaultTransactionStatus(),

        additionalDetails: String
    ) : TransactionResult {

        /**
         * Reads readStep once and writes readState twice, so only (readStep + 77) mod 128
         * survives; from readStep 1 the sum is 78, which is even, so the field is returned.
         */
        val transactionStatus: String = transactionStatus
            get() {
                val step = readStep
                val firstStep = step + 83
                readState = firstStep % 128
                val value = field
                val nextStep = step + 77
                readState = nextStep % 128
                if (nextStep % 2 == 0) {
                    return value
                }
                throw NullPointerException()
            }

        /**
         * From readStep 1, readState becomes 94 and readStep becomes (94 + 19) mod 128 = 113; the
         * field is returned on every path.
         */
        val additionalDetails: String = additionalDetails
            get() {
                val step = readStep + 93
                readState = step % 128
                val value = field
                val nextStep = readState + 19
                readStep = nextStep % 128
                return value
            }

        companion object {

            private var decodeState = 0
            private var decodeStep = 1
            private var readState = 0
            private var readStep = 1
            /**
             * Held masked; decode unmasks it into new arrays, so this array itself is never
             * modified.
             */
            private var keySchedule: IntArray? = intArrayOf()

            // Decodes the default status string.
            private fun defaultTransactionStatus(): String {
                val encoded = intArrayOf(1495966924, -723398759)
                // normalizeMetaState(0) is 0, so length is 1 and only the first decoded char is
                // kept.
                val length = 1 - KeyEvent.normalizeMetaState(0)
                val result = arrayOfNulls<Any>(1)
                decode(encoded, length, result)
                return (result[0] as String).intern()
            }

            private fun decode(encoded: IntArray, length: Int, result: Array<Any?>) {
                val state = CipherState()
                val block = CharArray(4)
                val decoded = CharArray(encoded.size * 2)
                var keys = keySchedule
                if (keys != null) {
                    val keyCount = keys.size
                    val unmasked = IntArray(keyCount)
                    for (index in 0 until keyCount) {
                        unmasked[index] = AlwaysFinishActivities.unmaskInt(keys[index])
                    }
                    keys = unmasked
                }
                val keyCount = keys!!.size
                // roundKeys is a separate copy because transformKeys rewrites it in place before
                // and after every block.
                val roundKeys = IntArray(keyCount)
                var sourceKeys = keySchedule
                if (sourceKeys != null) {
                    val sourceCount = sourceKeys.size
                    val unmasked = IntArray(sourceCount)
                    for (index in 0 until sourceCount) {
                        unmasked[index] = AlwaysFinishActivities.unmaskInt(sourceKeys[index])
                    }
                    sourceKeys = unmasked
                }
                System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount)
                state.blockIndex = 0
                while (true) {
                    val blockIndex = state.blockIndex
                    if (blockIndex < encoded.size) {
                        val step = decodeStep + 109
                        decodeState = step % 128
                        val word = encoded[blockIndex]
                        // Each int splits into its high and low 16 bits, and recombining them just
                        // below restores the two source ints as left and right.
                        val high = (word shr 16).toChar()
                        block[0] = high
                        val low = word.toChar()
                        block[1] = low
                        val nextHigh = (encoded[blockIndex + 1] shr 16).toChar()
                        block[2] = nextHigh
                        val nextLow = encoded[blockIndex + 1].toChar()
                        block[3] = nextLow
                        state.left = (high.code shl 16) + low.code
                        state.right = (nextHigh.code shl 16) + nextLow.code
                        CipherState.transformKeys(roundKeys)
                        // Sixteen Feistel rounds over the two halves
                        var round = 0
                        // decodeState does not change in this loop, so its parity holds for the
                        // whole block: an odd sum runs all 16 rounds, and an even sum runs only
                        // rounds 0 and 12.
                        while (round < 16) {
                            val roundStep = decodeState + 45
                            decodeStep = roundStep % 128
                            if (roundStep % 2 == 0) {
                                state.left = state.left xor roundKeys[round]
                                val mixed = OsName.combineRound(state, CipherState.roundFunction(state.left), state, state)
                                state.left = state.right
                                state.right = mixed
                                round += 12
                                continue
                            }
                            state.left = state.left xor roundKeys[round]
                            val mixed = OsName.combineRound(state, CipherState.roundFunction(state.left), state, state)
                            state.left = state.right
                            state.right = mixed
                            round++
                        }
                        val left = state.left
                        val right = state.right
                        // After the rounds, keys 16 and 17 are XORed into the swapped halves, so
                        // the schedule needs at least 18 entries.
                        val newRight = left xor roundKeys[16]
                        state.right = newRight
                        val newLeft = right xor roundKeys[17]
                        state.left = newLeft
                        block[0] = (newLeft ushr 16).toChar()
                        block[1] = newLeft.toChar()
                        block[2] = (newRight ushr 16).toChar()
                        block[3] = newRight.toChar()
                        CipherState.transformKeys(roundKeys)
                        val outIndex = state.blockIndex
                        decoded[outIndex * 2] = block[0]
                        decoded[outIndex * 2 + 1] = block[1]
                        decoded[outIndex * 2 + 2] = block[2]
                        decoded[outIndex * 2 + 3] = block[3]
                        // Each block also reads encoded[blockIndex + 1], so encoded needs an even
                        // count; advanceBlock moves blockIndex on.
                        DestroyableString.advanceBlock(state, state)
                        val endStep = decodeStep + 19
                        decodeState = endStep % 128
                        continue
                    }
                    // Only the first length chars become the result, and the rest of decoded is
                    // dropped.
                    val text = String(decoded, 0, length)
                    val finalStep = decodeStep + 51
                    decodeState = finalStep % 128
                    if (finalStep % 2 == 0) {
                        result[0] = text
                        return
                    }
                    throw NullPointerException()
                }
            }
        }
    }
}
