/*
 * Tests the feature-request screens under Robolectric, both through the Flutter host channel and
 * by driving their views. Each test starts the SDK, waits out its start requests on CORE, and
 * attaches the Flutter plugin to a local DartMessenger; dart() then sends channel messages and
 * reads the reply. Screens are built with Robolectric, and the main looper is idled so fragments
 * attach. Helpers click by content description, tell from the fragment container whether the form
 * is open, and read each page's list titles. Posts and fetches go to the local server; pointing
 * the base URL at a closed server's address makes them fail.
 */
package com.instabug.featuresrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.instabug.featuresrequest.models.FeatureRequest;
import com.instabug.featuresrequest.settings.SortSettings;
import com.instabug.featuresrequest.ui.FeaturesRequestActivity;
import com.instabug.featuresrequest.ui.featuresmain.FeaturesMainFragment;
import com.instabug.flutter.InstabugFlutterPlugin;
import com.instabug.featuresrequest.ui.newfeature.NewFeatureFragment;
import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.util.threading.PoolProvider;
import com.instabug.Main;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.instabug.InstabugServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeatureRequestsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by startSdk, which binds the plugin to it, and dart(), which sends on it.
     */
    private final DartMessenger messenger = new DartMessenger();

    @Before
    public void startSdk() throws Exception {
        new Instabug.Builder(app, "token").build();
        // Waits on an empty task so the start's requests are over before a test opens screens.
        PoolProvider.getNetworkingSingleThreadExecutorService("CORE").submit(() -> { }).get(); // the start's requests
        new InstabugFlutterPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, messenger));
    }

    /** Sends a Pigeon message as the Dart side does and returns the reply list. */
    private List<?> dart(String method, Object args) {
        // A one-element array lets the callback store the reply. Since it is read right after
        // send, this relies on the reply arriving during send; otherwise dart() returns null.
        Object[] reply = new Object[1];
        new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.FeatureRequestsHostApi." + method,
                new StandardMessageCodec()).send(args, r -> reply[0] = r);
        return (List<?>) reply[0];
    }

    @Test
    public void showOpensTheMainScreenWithItsTabsAndSort() {
        // A call with no return value is answered with [null]. show only asks for the activity to
        // start; the test builds it from the recorded intent.
        assertEquals(Arrays.asList((Object) null), dart("show", null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FeaturesRequestActivity.class.getName(), started.getComponent().getClassName());

        FeaturesRequestActivity activity = Robolectric.buildActivity(FeaturesRequestActivity.class, started).setup().get();
        // Idling runs posted work so the fragments and tabs exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("All features", tabs.getTabAt(0).getText().toString());
        // The toolbar is taken as the first child of the main fragment's root view.
        View toolbar = ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container).getView()).getChildAt(0);
        assertEquals(0xFF1D82DC, ((ColorDrawable) toolbar.getBackground()).getColor()); // white title and tabs read on it
        // The tabs share the toolbar's background colour value.
        assertEquals(0xFF1D82DC, ((ColorDrawable) tabs.getBackground()).getColor());
        ViewPager pager = activity.findViewById(R.id.pager);
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());

        Spinner sort = activity.findViewById(R.id.spinnerSortActions);
        // With no sort saved, the spinner starts at "Recently updated". Picking position 0 stores
        // option 0 once the looper runs the listener.
        assertEquals("Recently updated", sort.getSelectedItem());
        sort.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SortSettings.getSortOption());
    }

    @Test
    public void sortAndThemeComeFromTheSettings() {
        // Option 0 shows as "Top rated", the same position 0 picked in the test above.
        SortSettings.setSortOption(0);
        Instabug.setColorTheme(InstabugColorTheme.InstabugColorThemeDark);
        FeaturesRequestActivity activity = mainScreen();
        assertEquals("Top rated", ((Spinner) activity.findViewById(R.id.spinnerSortActions)).getSelectedItem());
        // With the dark theme, the tabs container takes a different background from the default
        // one asserted earlier.
        assertEquals(0xFF2B2B2B, ((ColorDrawable) activity.findViewById(R.id.tabsContainer).getBackground()).getColor());
    }

    @Test
    public void setEmailFieldRequiredReachesTheSettings() {
        // The arguments are a flag and a list of action types; true for requestNewFeature turns on
        // the email requirement.
        assertEquals(Arrays.asList((Object) null), dart("setEmailFieldRequired", Arrays.asList(true, Arrays.asList("requestNewFeature"))));
        assertTrue(SortSettings.getInstance().isEmailRequired());
    }

    /**
     * Matches views by content description, not by id, and clicks the first; no match throws
     * IndexOutOfBoundsException.
     */
    private static void click(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    private FeaturesRequestActivity mainScreen() {
        FeaturesRequestActivity activity = Robolectric.buildActivity(FeaturesRequestActivity.class).setup().get();
        // Idles so the main fragment is attached before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the new-feature form from the main screen's add button. */
    private View openForm(FeaturesRequestActivity activity) {
        click(activity.getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container).getView(), "New feature");
        // The form replaces the main fragment asynchronously, so the test waits until it exists
        // and has a view.
        assertTrue(Main.waitFor(() -> form(activity) != null && form(activity).getView() != null));
        return form(activity).getView();
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void addOpensTheFormWhichSubmitsTheFeature() throws Exception {
        try (InstabugServer server = InstabugServer.start()) {
            FeaturesRequestActivity activity = mainScreen();
            View form = openForm(activity);
            type(form, R.id.input_title, "Dark mode");
            type(form, R.id.input_email, "ada@example.com");
            click(form, "Post");
            // The container no longer holding the form shows the post was accepted and the form
            // closed.
            assertTrue(Main.waitFor(() -> server.featureRequests().size() == 1 && form(activity) == null));
            assertEquals("Dark mode", server.featureRequests().get(0).getString("title"));
            assertEquals("ada@example.com", server.featureRequests().get(0).getString("email"));
            // After a post the pager sits on the second page, position 1.
            assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        }
    }

    @Test
    public void formSendsNothingWithoutATitleOrWithABadRequiredEmail() throws Exception {
        try (InstabugServer server = InstabugServer.start()) {
            // With email required, a post needs both a title and an accepted email.
            SortSettings.getInstance().setEmailRequired(true);
            View form = openForm(mainScreen());
            click(form, "Post");
            // An empty title puts an error on the title field and nothing is posted.
            assertNotNull(((EditText) form.findViewById(R.id.input_title)).getError());
            type(form, R.id.input_title, "Dark mode");
            type(form, R.id.input_email, "ada");
            click(form, "Post");
            // The typed email value is rejected with this message.
            assertEquals("Please enter a valid email", ((EditText) form.findViewById(R.id.input_email)).getError().toString());
            // Idling first lets any queued work run, so a post would have reached the server.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, server.featureRequests().size());
        }
    }

    @Test
    public void failedSubmissionKeepsTheFormAndTellsTheUser() throws Exception {
        String closed;
        try (InstabugServer server = InstabugServer.start()) {
            // Keeps the server's base URL and restores it after the server is closed, so the post
            // goes to an address that no longer answers.
            closed = System.getProperty("instabug.baseUrl");
        }
        System.setProperty("instabug.baseUrl", closed);
        try {
            FeaturesRequestActivity activity = mainScreen();
            View form = openForm(activity);
            type(form, R.id.input_title, "Dark mode");
            click(form, "Post");
            assertTrue(Main.waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
            // After the failure the form stays open with its input.
            assertNotNull(form(activity));
        } finally {
            // Cleared so later tests do not use the closed address.
            System.clearProperty("instabug.baseUrl");
        }
    }

    @Test
    public void withoutUserIdentificationTheFeatureIsAnonymous() throws Exception {
        // commit writes synchronously, so the flag is stored before the screen reads it.
        app.getSharedPreferences("instabug_feature_requests", Context.MODE_PRIVATE).edit()
                .putBoolean("user_identification_enabled", false).commit();
        // An entered email is set so the test shows it is still not sent while identification is
        // off.
        InstabugCore.setEnteredEmail("ada@example.com");
        try (InstabugServer server = InstabugServer.start()) {
            View form = openForm(mainScreen());
            assertEquals(View.GONE, form.findViewById(R.id.input_email).getVisibility());
            type(form, R.id.input_title, "Dark mode");
            click(form, "Post");
            assertTrue(Main.waitFor(() -> server.featureRequests().size() == 1));
            // With identification off, both email and name go out as empty strings.
            assertEquals("", server.featureRequests().get(0).getString("email"));
            assertEquals("", server.featureRequests().get(0).getString("name"));
        }
    }

    private static NewFeatureFragment form(FeaturesRequestActivity activity) {
        androidx.fragment.app.Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container);
        // Returns null whenever another fragment, such as the main screen, holds the container.
        return f instanceof NewFeatureFragment ? (NewFeatureFragment) f : null;
    }

    @Test
    public void tabLabelsCanBeSeenOnThePrimaryColour() {
        TabLayout tabs = mainScreen().findViewById(R.id.tab_layout);
        for (String label : Arrays.asList("All features", "My features")) {
            ArrayList<View> found = new ArrayList<>();
            tabs.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            TextView text = (TextView) found.get(0);
            // getTextSize is in pixels.
            assertEquals(14f, text.getTextSize(), 0.01f);
            assertEquals(0xFFFFFFFF, text.getCurrentTextColor());
        }
    }

    /**
     * Builds one backend feature entry; likes_count and updated_at are what the two sorts order
     * by.
     */
    private static JSONObject feature(String title, String description, String status, int likes, long updatedAt) throws Exception {
        return new JSONObject().put("title", title).put("description", description).put("status", status)
                .put("likes_count", likes).put("updated_at", updatedAt);
    }

    /** The list of a page: 0 all features, 1 my features. */
    private static ListView page(FeaturesRequestActivity activity, int position) {
        // The page fragment's root view is cast straight to ListView, so that root must be the
        // list itself.
        return (ListView) ((FeaturesMainFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.instabug_fragment_container)).getPageFragment(position).getView();
    }

    private static List<String> titles(FeaturesRequestActivity activity, int position) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < page(activity, position).getCount(); i++) {
            // Items are read from the list in displayed order.
            titles.add(((FeatureRequest) page(activity, position).getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void listsShowTheBackendsFeaturesInEachSortAndMineAfterAPost() throws Exception {
        String closed;
        FeaturesRequestActivity activity;
        List<String> withMine = Arrays.asList("Offline sync", "Dark mode", "Widgets", "Voice notes");
        try (InstabugServer server = InstabugServer.start()) {
            closed = System.getProperty("instabug.baseUrl");
            server.addFeatureRequest(feature("Offline sync", "x".repeat(200), "InProgress", 9, 100));
            server.addFeatureRequest(feature("Widgets", "On the home screen", "Completed", 1, 300));
            server.addFeatureRequest(feature("Dark mode", "", "Planned", 5, 200).put("color_code", "#FF00AA00"));
            activity = mainScreen();
            // The default sort puts the newest updated_at first: 300 Widgets, 200 Dark mode, 100
            // Offline sync.
            assertTrue(Main.waitFor(() -> titles(activity, 0).equals(Arrays.asList("Widgets", "Dark mode", "Offline sync"))));
            ListView all = page(activity, 0);
            // Builds the row at position 2, Offline sync, straight from the adapter.
            View row = all.getAdapter().getView(2, null, all);
            assertEquals("Offline sync", ((TextView) row.findViewById(R.id.ib_feature_title)).getText().toString());
            Spanned description = (Spanned) ((TextView) row.findViewById(R.id.ib_feature_description)).getText();
            // The 200-character description is cut to 170 characters with "... see more" appended.
            // Its span uses the same colour value as the toolbar.
            assertEquals("x".repeat(170) + "... see more", description.toString());
            assertEquals(0xFF1D82DC, description.getSpans(0, description.length(), ForegroundColorSpan.class)[0].getForegroundColor());
            TextView status = row.findViewById(R.id.ib_feature_status);
            assertEquals("In progress", status.getText().toString());
            // "InProgress" shows as "In progress" in its own status colour. Dark mode at position
            // 1 uses its color_code instead: "#FF00AA00" read as ARGB gives 0xFF00AA00.
            assertEquals(0xFFEF6C00, status.getCurrentTextColor());
            assertEquals(0xFF00AA00, ((TextView) all.getAdapter().getView(1, null, all).findViewById(R.id.ib_feature_status)).getCurrentTextColor());

            ((Spinner) activity.findViewById(R.id.spinnerSortActions)).setSelection(0);
            // Position 0 orders by likes: 9 Offline sync, 5 Dark mode, 1 Widgets.
            assertTrue(Main.waitFor(() -> titles(activity, 0).equals(Arrays.asList("Offline sync", "Dark mode", "Widgets"))));
            type(openForm(activity), R.id.input_title, "Voice notes");
            click(form(activity).getView(), "Post");
            // The posted "Voice notes" becomes the only entry on the second page. It is added last
            // to the first page, after the three features with likes.
            assertTrue(Main.waitFor(() -> form(activity) == null && titles(activity, 1).equals(Arrays.asList("Voice notes")) && titles(activity, 0).equals(withMine)));
        }
        // The server is closed now, so restoring its base URL makes the next fetch fail.
        System.setProperty("instabug.baseUrl", closed);
        try { // a failed fetch leaves the page as it was
            ((Spinner) activity.findViewById(R.id.spinnerSortActions)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            // Waits for the fetch on FEATURES_REQUEST, then idles again to run what it posts back,
            // before checking the list is unchanged.
            PoolProvider.getNetworkingSingleThreadExecutorService("FEATURES_REQUEST").submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(withMine, titles(activity, 0));
        } finally {
            System.clearProperty("instabug.baseUrl");
        }
    }
}
