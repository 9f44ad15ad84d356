/*
 * Operations get a Directory from a DirectoryFactory, pick a file in it with a FileSelector, and
 * collect what they read through a DataAggregator. The selector and operation types are
 * contravariant in T, so one written for Directory also accepts any subtype.
 */
package com.instabug.library.internal.filestore

import org.json.JSONObject
import java.io.File

/** A directory of the SDK's file store. */
open class Directory : File {
    constructor(parent: File, name: String) : super(parent, name)
    constructor(path: String) : super(path)
}

/** Gives the directory that operations run on, or null when it can't be had (no context yet). */
interface DirectoryFactory {
    operator fun invoke(): Directory?
}

/** Picks the file in a directory that an operation works on. */
fun interface FileSelector<in T : Directory> {
    operator fun invoke(directory: T): File?
}

/** An operation on a directory of the store. */
fun interface FileOperation<in T : Directory, out R> {
    operator fun invoke(directory: T): R
}

/** Collects what is read from files into one value. */
interface DataAggregator<T> {
    fun add(item: JSONObject)
    fun aggregate(): T?
}
