/*
 * Variants of common file operations that return null instead of a missing file and log failures
 * through logFailure instead of throwing.
 */
package com.instabug.library.util.extenstions

import com.instabug.library.internal.filestore.Directory
import java.io.File

fun File.toDirectory(): Directory = Directory(absolutePath)

fun <T : File> T.takeIfExists(): T? = takeIf { it.exists() }

/** Deletes the file or directory tree; a failure is logged instead of thrown. */
fun File.deleteRecursivelyDefensive(): Boolean =
    runCatching { deleteRecursively() }.logFailure("Couldn't delete $path: ").getOrDefault(false)

/** Makes the directory and its parents; a failure is logged instead of thrown. */
fun File.mkdirsDefensive(): Boolean =
    runCatching { mkdirs() }.logFailure("Couldn't make $path: ").getOrDefault(false)
