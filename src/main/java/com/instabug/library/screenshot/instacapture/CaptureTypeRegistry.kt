package com.instabug.library.screenshot.instacapture

internal object CaptureTypeRegistry : CaptureTypeProvider {
    private var types: List<ViewsFilter> = emptyList()

    override fun getTypes(): List<ViewsFilter> {
        return types
    }

    /**
     * Maps the given capture types to views filters, unknown types are skipped
     */
    override fun setTypes(@CapturedType vararg types: Int) {
        val supportedTypes = types.convertToSupportedTypes()
        // All-zero input gives null and then an empty filter list, same as empty input.
        this.types = supportedTypes?.mapNotNull { type ->
            mapType(type)?.let { ViewsFilter.create(it) }
        } ?: emptyList()
    }

    private fun mapType(@CapturedType type: Int): Int? {
        return when (type) {
            // Captured types 1, 2, 3 become filter types 3, 4, 5; any other value, including 0, is
            // dropped.
            1 -> 3
            2 -> 4
            3 -> 5
            else -> null
        }
    }

    private fun Collection<Int>.allZero() = all { it == 0 }

    /**
     * Converts captured types to their corresponding types
     * @return a group of supported types that we should apply, or null when all the types are 0
     */
    @CapturedType
    private fun IntArray.convertToSupportedTypes(): Collection<Int>? {
        return when {
            // Empty input stays empty; allZero on an empty set is true, so it also becomes null.
            this.isEmpty() -> emptySet()
            this.size == 1 -> setOf(this[0])
            else -> toSet()
        }.takeIf { it.allZero().not() }
    }
}
