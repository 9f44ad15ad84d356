/*
 * Checked exception with only a message, so callers must catch or declare it.
 */
package com.instabug.library.internal.utils.memory;

/** Raised instead of a capture when the device is short of memory. */
public class LowMemoryException extends Exception {

    public LowMemoryException(String message) {
        super(message);
    }
}
