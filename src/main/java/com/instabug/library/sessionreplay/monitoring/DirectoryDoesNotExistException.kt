/*
 * Exception whose message names a directory that does not exist.
 */
package com.instabug.library.sessionreplay.monitoring

internal class DirectoryDoesNotExistException(
    directoryName: String
) : Exception("$directoryName Doesn't exist.")
