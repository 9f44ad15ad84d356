/*
 * Runs the feature-request main screen: two tabs backed by a ViewPager (all requests at position
 * 0, the user's own at position 1) and a spinner that picks the sort order. initViews builds the
 * pager adapter first, then setupTabs attaches it and stores the tab, container and pager fields
 * that applyThemeColors later reads, so that call order matters. getPageFragment creates each
 * child page once and records it in the fragments list. Changing the spinner stores the choice
 * through SortSettings and pushes it to every recorded page. The add and close toolbar buttons are
 * passed on to the presenter.
 */
package com.instabug.featuresrequest.ui.featuresmain;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.instabug.featuresrequest.R;
import com.instabug.featuresrequest.listeners.FeaturesListener;
import com.instabug.featuresrequest.listeners.SortChangeListener;
import com.instabug.featuresrequest.settings.SortSettings;
import com.instabug.featuresrequest.ui.custom.BaseFeaturesFragment;
import com.instabug.featuresrequest.ui.custom.ToolbarButton;
import com.instabug.featuresrequest.ui.featuresmain.mainallfeatures.AllFeaturesFragment;
import com.instabug.featuresrequest.ui.featuresmain.mainmyfeatures.MyFeaturesFragment;
import com.instabug.featuresrequest.ui.newfeature.NewFeatureFragment;
import com.instabug.featuresrequest.utils.TextFormatter;
import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;
import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.util.PlaceHolderUtils;
import com.instabug.library.util.UiUtils;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.ArrayList;

public class FeaturesMainFragment extends BaseFeaturesFragment implements FeaturesMainView, FeaturesListener {
    /**
     * Current sort state: true means top rated, which is spinner position 0. onCreate overwrites
     * this from the stored option before any view exists.
     */
    protected Boolean sortByTopRated = false;
    TabLayout tabLayout;
    private FeaturesPagerAdapter pagerAdapter;
    private LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Spinner position of the active sort (0 top rated, 1 recently updated). It always mirrors
     * sortByTopRated and is the value handed to SortSettings.
     */
    private int sortOption = 1;
    /**
     * Child pages created so far by getPageFragment, used as the list that receives sort changes.
     * It is created in onCreate and set to null in onDestroy.
     */
    private ArrayList fragments;
    /**
     * Cached page instances, so each tab position gets the same fragment every time the pager asks
     * for it.
     */
    private AllFeaturesFragment allFeaturesFragment;
    private MyFeaturesFragment myFeaturesFragment;

    /**
     * Recolors the tab strip and its container from the SDK theme. The light theme uses the
     * configured primary color and the dark theme uses a fixed toolbar color resource. It needs
     * the views stored by setupTabs and returns without doing anything if either is still null.
     */
    private void applyThemeColors() {
        TabLayout tab = tabLayout;
        if (tabsContainer == null || tab == null) {
            return;
        }

        int primaryColor;
        if (Instabug.getTheme() == InstabugColorTheme.InstabugColorThemeLight) {
            tabsContainer.setBackgroundColor(
                    InstabugCore.getPrimaryColor());
            primaryColor = InstabugCore.getPrimaryColor();
        } else {
            tabsContainer.setBackgroundColor(getResources().getColor(R.color.ib_fr_toolbar_dark_color));
            primaryColor = getResources().getColor(R.color.ib_fr_toolbar_dark_color);
        }
        tab.setBackgroundColor(primaryColor);
        tabLayout = tab;
    }

    /**
     * Builds the two-entry sort spinner, themed to match the SDK color theme, and wires its
     * selection to the sort state. Entry order matters: index 0 is top rated and index 1 is
     * recently updated, which matches how onCreate decodes the stored option. It returns early
     * without a context, because the themed wrapper needs one.
     */
    private void setupSortingSpinner() {

        if (getContext() == null)
            return;

        FrameLayout sortingLayoutRoot = (FrameLayout) findViewById(R.id.sortingActionsLayoutRoot);
        Spinner spinnerActions = (Spinner) findViewById(R.id.spinnerSortActions);

        ContextThemeWrapper contextThemeWrapper;
        if (Instabug.getTheme() == InstabugColorTheme.InstabugColorThemeLight)
            contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.InstabugSdkTheme_Light);
        else
            contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.InstabugSdkTheme_Dark);

        UiUtils.avoidDropdownFocus(spinnerActions);
        final ArrayList<String> actions = new ArrayList<>();
        actions.add(TextFormatter.format(getLocalizedString(R.string.sort_by_top_rated)));
        actions.add(TextFormatter.format(getLocalizedString(R.string.sort_by_recently_updated)));

        final SortingSpinnerAdapter actionsAdapter = new SortingSpinnerAdapter(contextThemeWrapper,
                R.layout.sorting_spinner_item,
                R.layout.sorting_spinner_drop_down_item, // Dropdown list layout
                actions);

        spinnerActions.setAdapter(actionsAdapter);

        // Each selection updates the adapter's highlighted item, both sort fields and the stored
        // option, then notifies every created page. Example: choosing position 1 sets
        // sortByTopRated false and sortOption 1, stores 1, and sends false to the pages.
        spinnerActions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                actionsAdapter.setSelectedItem(position);
                sortByTopRated = position == 0;
                sortOption = position;
                SortSettings.setSortOption(sortOption);
                notifyFeatureListeners(sortByTopRated);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Pre-selects the entry that matches the restored sort state. This runs after the
        // selection listener is attached.
        if (sortByTopRated)
            spinnerActions.setSelection(0);
        else
            spinnerActions.setSelection(1);

        // A tap on the surrounding layout goes to onClick, which opens the spinner dropdown.
        if (sortingLayoutRoot != null)
            sortingLayoutRoot.setOnClickListener(this);

        if (sortByTopRated)
            spinnerActions.setSelection(0);
        else
            spinnerActions.setSelection(1);

    }

    /**
     * Creates the two tabs in pager order, colors them, and links tabs and pager in both
     * directions. Page swipes move the tab indicator through the page-change listener, and tab
     * taps move the pager. The fields are assigned only after all three views are found, so if one
     * view is missing they stay null and applyThemeColors skips its work.
     */
    private void setupTabs() {
        //         bind tabs view
        final TabLayout tab = (TabLayout) findViewById(R.id.tab_layout);
        final LinearLayout container = (LinearLayout) findViewById(R.id.tabsContainer);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

        if (tab == null || container == null || viewPager == null) {
            return;
        }

        final TabLayout.Tab tab1 = tab.newTab();
        tab1.setText(getLocalizedString(R.string.features_rq_main_fragment_tab1));
        tab.addTab(tab1);
        final TabLayout.Tab tab2 = tab.newTab();
        tab2.setText(getLocalizedString(R.string.features_rq_main_fragment_tab2));
        tab.addTab(tab2);

        tab.setBackgroundColor(InstabugCore.getPrimaryColor());
        tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        container.setBackgroundColor(InstabugCore.getPrimaryColor());
        // pagerAdapter must already exist here; initViews creates it just before calling this
        // method.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
        tab.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Nothing
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Nothing
            }
        });

        this.tabLayout = tab;
        this.tabsContainer = container;
        this.pager = viewPager;
    }

    /**
     * Handler for the toolbar add button. It does nothing while no presenter is set.
     */
    private void onAddButtonClick() {
        if (presenter != null)
            ((FeaturesMainPresenter) presenter).onAddButtonClick();
    }

    private void onBackButtonClick() {
        if (presenter != null)
            ((FeaturesMainPresenter) presenter).onBackButtonClick();
    }

    /**
     * Registers a single add icon, whose click goes through onAddButtonClick to the presenter.
     */
    @Override
    protected void addToolbarActions() {
        toolbarActionButtons.add(new ToolbarButton(R.drawable.ibg_fr_ic_add_white_36dp, R.string.feature_requests_new_appbar_title,
                this::onAddButtonClick, ToolbarButton.ButtonStyle.ICON));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ib_fr_features_main_fragment;
    }

    @Override
    protected String getTitle() {
        return PlaceHolderUtils.getPlaceHolder(InstabugCustomTextPlaceHolder.Key.FEATURES_REQUEST, getLocalizedString(R.string.instabug_str_features_request_header));
    }

    /**
     * The close icon sends its click through onBackButtonClick to the presenter.
     */
    @Override
    protected ToolbarButton getCloseButton() {
        return new ToolbarButton(R.drawable.ibg_core_ic_close, R.string.close
                , this::onBackButtonClick, ToolbarButton.ButtonStyle.ICON);
    }

    /**
     * Switches to the second tab (the user's own requests) and asks both pages to reload. It gets
     * the pages through the adapter's getItem, so initViews must have created pagerAdapter first.
     */
    public void refreshFeatures() {
        if (pager != null) {
            pager.setCurrentItem(1);
        }

        ((AllFeaturesFragment) pagerAdapter.getItem(0)).onRefresh();
        ((MyFeaturesFragment) pagerAdapter.getItem(1)).onRefresh();
    }

    /**
     * Creates the page for a tab position on first request: 1 gives the user's requests, and any
     * other value, including 0, gives all requests. Each page is built once with the current sort
     * flag and appended to fragments, so later sort changes reach it. Repeated calls return the
     * cached instance without adding duplicates.
     */
    @Override
    public Fragment getPageFragment(int position) {
        switch (position) {
            case 1:
                if (myFeaturesFragment == null) {
                    myFeaturesFragment = MyFeaturesFragment.newInstance(sortByTopRated);
                    fragments.add(myFeaturesFragment);
                }
                return myFeaturesFragment;
            default:
                if (allFeaturesFragment == null) {
                    allFeaturesFragment = AllFeaturesFragment.newInstance(sortByTopRated);
                    fragments.add(allFeaturesFragment);
                }
                return allFeaturesFragment;
        }
    }

    @Override
    public void onClick(View v) {
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        // Only the sorting layout root is handled here; clicks on other views are ignored.
        if (v.getId() == R.id.sortingActionsLayoutRoot) {
            openSortingSpinner(v);
        }
    }

    /**
     * Sets up state before any view is built. Retaining the instance keeps the presenter, the page
     * list and the cached pages across configuration changes. The sort fields are restored from
     * SortSettings, so the spinner and new pages start with the stored choice; for example, a
     * stored option of 0 gives sortByTopRated true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        presenter = new FeaturesMainPresenter(this);
        fragments = new ArrayList<>();
        sortOption = SortSettings.getSortOption();
        sortByTopRated = (sortOption == 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragments = null;
    }

    @Override
    public void closeFragment() {
        // Closing finishes the hosting activity, not just this fragment.
        finishActivity();
    }

    /**
     * Sends the sort flag to each page in fragments. Every entry is cast to SortChangeListener, so
     * only pages that implement it may be added.
     */
    void notifyFeatureListeners(boolean isSortByTopRated) {
        for (Object f : fragments) {
            ((SortChangeListener) f).onSortChanged(isSortByTopRated);
        }
    }

    /**
     * Adds a NewFeatureFragment to the activity's fragment container on the back stack, so
     * pressing back returns here. It is skipped when the fragment is detached from an activity.
     */
    @Override
    public void showSearchFeatures() {
        if (getActivity() == null) {
            return;
        }

        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.instabug_fragment_container, new NewFeatureFragment())
                .addToBackStack("search_features")
                .commit();
    }

    /**
     * Opens the dropdown by simulating a tap on the spinner, if the spinner is in the current
     * layout.
     */
    public void openSortingSpinner(View v) {
        Spinner spinnerActions = (Spinner) findViewById(R.id.spinnerSortActions);
        if (spinnerActions != null) {
            spinnerActions.performClick();
        }
    }

    /**
     * Order matters here: the adapter is built before setupTabs attaches it to the pager, and
     * theming runs last because it needs the tab views that setupTabs stores.
     */
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        pagerAdapter = new FeaturesPagerAdapter(getChildFragmentManager(), this);
        setupTabs();
        setupSortingSpinner();
        applyThemeColors();
    }
}
