/*
 * Contract for components that attach to and detach from an Activity.
 */
package com.instabug.library.invocation.invoker.screenshotcaptorregistery;

import android.app.Activity;

public interface ActivityScreenshotCaptor {
    void attach(Activity activity);
    void detach(Activity activity);
}
