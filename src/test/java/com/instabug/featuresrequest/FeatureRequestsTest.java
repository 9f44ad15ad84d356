package com.instabug.featuresrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.instabug.featuresrequest.settings.SortSettings;
import com.instabug.featuresrequest.ui.FeaturesRequestActivity;
import com.instabug.flutter.InstabugFlutterPlugin;
import com.instabug.library.Instabug;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeatureRequestsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DartMessenger messenger = new DartMessenger();

    @Before
    public void startSdk() {
        new Instabug.Builder(app, "token").build();
        new InstabugFlutterPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, messenger));
    }

    /** Sends a Pigeon message as the Dart side does and returns the reply list. */
    private List<?> dart(String method, Object args) {
        Object[] reply = new Object[1];
        new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.FeatureRequestsHostApi." + method,
                new StandardMessageCodec()).send(args, r -> reply[0] = r);
        return (List<?>) reply[0];
    }

    @Test
    public void showOpensTheMainScreenWithItsTabsAndSort() {
        assertEquals(Arrays.asList((Object) null), dart("show", null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FeaturesRequestActivity.class.getName(), started.getComponent().getClassName());

        FeaturesRequestActivity activity = Robolectric.buildActivity(FeaturesRequestActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("All features", tabs.getTabAt(0).getText().toString());
        ViewPager pager = activity.findViewById(R.id.pager);
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());

        Spinner sort = activity.findViewById(R.id.spinnerSortActions);
        assertEquals("Recently updated", sort.getSelectedItem());
        sort.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SortSettings.getSortOption());
    }

    @Test
    public void setEmailFieldRequiredReachesTheSettings() {
        assertEquals(Arrays.asList((Object) null), dart("setEmailFieldRequired", Arrays.asList(true, Arrays.asList("requestNewFeature"))));
        assertTrue(SortSettings.getInstance().isEmailRequired());
    }
}
