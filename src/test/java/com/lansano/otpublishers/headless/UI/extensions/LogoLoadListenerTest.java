/*
 * Checks LogoLoadListener's Glide failure handling. When a logo load fails, it starts a new Glide
 * load of the fallback URL into the same ImageView, unless the fallback equals the URL that
 * failed. The new request is found through the tag Glide keeps on the view under
 * glide_custom_view_target_tag.
 */
package com.lansano.otpublishers.headless.UI.extensions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;

import com.alneto.on_app.R;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoLoadListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ImageView view = new ImageView(app);

    @Test
    public void aFailedLoadRetriesTheFallbackUrl() {
        LogoLoadListener listener = new LogoLoadListener(7, view, "brand", "http://127.0.0.1:9/logo.png", "http://127.0.0.1:9/fallback.png");
        // false means Glide does not treat the failure as handled, so the target's own error
        // handling still runs.
        assertFalse(listener.onLoadFailed(null, "http://127.0.0.1:9/logo.png", new DrawableImageViewTarget(view), true));
        // Idling runs anything posted to the main thread, so a retry posted there has started
        // before the tag is read.
        shadowOf(Looper.getMainLooper()).idle();
        Object request = view.getTag(R.id.glide_custom_view_target_tag);
        // The request's string form is included in the assertion message, so a failure shows which
        // URL was loaded instead.
        assertTrue(String.valueOf(request), String.valueOf(request).contains("fallback.png"));
    }

    @Test
    public void aFallbackEqualToTheUrlIsNotRetried() {
        LogoLoadListener listener = new LogoLoadListener(7, view, "brand", "http://127.0.0.1:9/logo.png", "http://127.0.0.1:9/logo.png");
        listener.onLoadFailed(null, "http://127.0.0.1:9/logo.png", new DrawableImageViewTarget(view), true);
        // With equal URLs nothing is posted and no request is set on the view.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertNull(view.getTag(R.id.glide_custom_view_target_tag));
    }
}
