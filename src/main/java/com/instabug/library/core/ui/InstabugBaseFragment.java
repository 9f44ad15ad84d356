/*
 * Base fragment for SDK screens. onCreateView inflates the subclass's layout without attaching it,
 * stores it in rootView and passes it to initViews, so findViewById gives results only from
 * initViews onward. getLocalizedString reads strings through a context set to the SDK's locale.
 */
package com.instabug.library.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.instabug.library.core.InstabugCore;

/**
 * An SDK screen: inflates its layout, then lets the subclass bind its views.
 */
public abstract class InstabugBaseFragment extends Fragment {

    @Nullable
    protected View rootView;
    @Nullable
    protected BasePresenter presenter;

    @LayoutRes
    protected abstract int getLayout();

    protected abstract void initViews(View rootView, @Nullable Bundle savedInstanceState);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here would add it twice.
        rootView = inflater.inflate(getLayout(), container, false);
        initViews(rootView, savedInstanceState);
        return rootView;
    }

    @Nullable
    protected View findViewById(int id) {
        // Null before onCreateView has run, because rootView is still unset then.
        return rootView == null ? null : rootView.findViewById(id);
    }

    /**
     * The string in the SDK's locale, which may differ from the app's.
     */
    protected String getLocalizedString(@StringRes int resId) {
        // The configuration is copied so that the app's own resources keep their locale; only the
        // derived context uses the SDK's.
        android.content.res.Configuration configuration =
                new android.content.res.Configuration(requireContext().getResources().getConfiguration());
        configuration.setLocale(InstabugCore.getLocale(requireContext()));
        return requireContext().createConfigurationContext(configuration).getString(resId);
    }
}
