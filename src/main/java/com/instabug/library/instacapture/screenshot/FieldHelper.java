/*
 * Reaches the hidden WindowManagerGlobal singleton by reflection and reads its mViews and mParams
 * lists. Each root view is paired with its layout params by index into a RootViewInfo. A
 * reflective failure is logged, and the views gathered before it are returned.
 */
package com.instabug.library.instacapture.screenshot;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.instabug.library.util.InstabugSDKLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Reads the windows' root views from the platform's window manager fields. */
public class FieldHelper {

    /**
     * The shown root views of the app's windows, the activity's own among them, in the order they were added; roots
     * whose id is in {@code ignoredViewsIds} (the SDK's own) are left out.
     */
    public static List<RootViewInfo> getRootViews(Activity activity, int[] ignoredViewsIds) {
        List<RootViewInfo> rootViews = new ArrayList<>();
        try {
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Object global = globalClass.getMethod("getInstance").invoke(null);
            // Entries are paired by index, so the code relies on both lists holding their entries
            // in the same order.
            List<?> views = (List<?>) field(globalClass, "mViews").get(global);
            List<?> params = (List<?>) field(globalClass, "mParams").get(global);
            for (int i = 0; i < views.size(); i++) {
                View view = (View) views.get(i);
                // Hidden windows and ignored roots are skipped; a root without an id is dropped
                // only if the ignore list holds View.NO_ID.
                if (view.isShown() && !contains(ignoredViewsIds, view.getId())) {
                    rootViews.add(new RootViewInfo(view, (WindowManager.LayoutParams) params.get(i)));
                }
            }
        } catch (ReflectiveOperationException e) {
            // Only reflective errors are caught here; the rest of getRootViews never throws them.
            InstabugSDKLogger.e("IBG-Core", "Couldn't read the root views of " + activity, e);
        }
        return rootViews;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        // setAccessible is needed because these fields are private members of the platform class.
        field.setAccessible(true);
        return field;
    }

    /**
     * Linear scan; an empty array ignores nothing.
     */
    private static boolean contains(int[] ids, int id) {
        for (int ignoredId : ids) {
            if (ignoredId == id) return true;
        }
        return false;
    }
}
