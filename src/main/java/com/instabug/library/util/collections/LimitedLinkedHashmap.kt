/*
 * A bounded map: with limit 2, putting a, b and c drops a; putting an existing key again keeps its
 * place.
 */
package com.instabug.library.util.collections

/** A map in insertion order that drops its eldest entry once it holds more than [limit]. */
class LimitedLinkedHashmap<K, V>(private val limit: Int) : LinkedHashMap<K, V>() {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > limit
}
