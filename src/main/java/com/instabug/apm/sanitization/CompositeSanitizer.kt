/*
 * Chains sanitizers of any item type behind one Sanitizer<Any?>.
 */
package com.instabug.apm.sanitization

/** Runs its sanitizers in the order they were added, each on the previous one's result. */
class CompositeSanitizer : Sanitizer<Any?> {
    private val sanitizers = mutableListOf<Sanitizer<Any?>>()

    @Suppress("UNCHECKED_CAST")
    fun add(sanitizer: Sanitizer<*>?) {
        // A null sanitizer is skipped, and one added twice runs twice.
        sanitizer?.let { sanitizers.add(it as Sanitizer<Any?>) }
    }

    /**
     * With no sanitizers, the item comes back as given.
     */
    override fun sanitize(item: Any?): Any? = sanitizers.fold(item) { current, sanitizer -> sanitizer.sanitize(current) }
}
