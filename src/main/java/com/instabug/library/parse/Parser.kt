package com.instabug.library.parse

fun interface Parser<I, O> {
    fun parse(from: I): O
}
