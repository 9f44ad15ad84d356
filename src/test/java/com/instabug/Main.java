/*
 * Polls a condition while running the Robolectric main looper, for tests whose results arrive
 * through main-thread work.
 */
package com.instabug;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** The main thread as the instabug tests drive it. */
public final class Main {
    private Main() {
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        // Uses a 10 s wall-clock deadline. Each round idles the looper, checks the condition, then
        // sleeps 5 ms so other threads can progress.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up with false instead of waiting out the
                // deadline.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
