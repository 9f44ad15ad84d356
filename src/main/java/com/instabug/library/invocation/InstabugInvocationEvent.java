/*
 * Ordinals follow declaration order: NONE is 0 and SHAKE is 1.
 */
package com.instabug.library.invocation;

/**
 * How the user opens the SDK's reporting: NONE means not at all.
 */
public enum InstabugInvocationEvent {
    NONE,
    SHAKE
}
