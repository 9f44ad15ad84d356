/*
 * Trims a composable name and checks it against a maximum length. A blank name returns null, and
 * an overlong name is cut to the limit. Each of these cases is logged.
 */
package com.instabug.apm.compose.compose_spans.model.transform

import com.instabug.apm.logger.internal.APMLogger2
import com.instabug.library.map.Mapper

class ComposeNameMapper(private val maxLength: Int, private val logger: APMLogger2) : Mapper<String, String?> {
    fun normalizeName(from: String): String? {
        val trimmed: String = from.trim()

        if (trimmed.isEmpty()) {
            logger.e("Composable screen trace wasn't created. Composable screen trace name can't be empty or null.")
            return null
        } else if (trimmed.length > maxLength) {
            logger.i("Composable screen trace name \"\$s\" was truncated as it was too long. Please limit composable names to \$L characters.".replace("\$s", from).replace("\$L", maxLength.toString()))
            return trimmed.substring(0, maxLength)
        }

        return trimmed
    }

    override fun map(from: String): String? = normalizeName(from)
}
