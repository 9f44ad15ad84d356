/*
 * Answers an accessibility question from the system AccessibilityManager and returns false
 * whenever there is no context or no service.
 */
package com.instabug.library.util;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.instabug.library.Instabug;

public class AccessibilityUtils {
    /**
     * Whether a spoken-feedback service such as TalkBack is on.
     */
    public static boolean isTalkbackEnabled() {
        Context context = Instabug.getApplicationContext();
        if (context == null) return false;
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Requires touch exploration as well, not just any enabled accessibility service.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
