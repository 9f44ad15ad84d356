package com.instabug.library.internal.storage.cache.dbv2

/** "(?,?,…)": one placeholder per item, for an IN clause. */
fun List<*>.joinToArgs(): String = joinToString(",", "(", ")") { "?" }
