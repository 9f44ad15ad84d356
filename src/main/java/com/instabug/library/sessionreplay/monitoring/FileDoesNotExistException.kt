/*
 * Exception whose message names a file that does not exist.
 */
package com.instabug.library.sessionreplay.monitoring

internal class FileDoesNotExistException(fileName: String) : Exception("$fileName Doesn't exist.")
