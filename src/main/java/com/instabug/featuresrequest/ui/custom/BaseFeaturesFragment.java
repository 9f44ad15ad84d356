/*
 * Base for feature-request screens; it builds a toolbar and a content area in code, and subclasses
 * fill both. onCreateView asks the subclass for the close button, title, action buttons and
 * content layout. onViewCreated then calls initViews, by which time findViewById can reach the
 * inflated content. Action buttons belong inside addToolbarActions, because their list is rebuilt
 * each time the view is.
 */
package com.instabug.featuresrequest.ui.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.instabug.library.core.ui.BasePresenter;
import com.instabug.library.core.InstabugCore;

import java.util.ArrayList;

/**
 * A feature-request screen: a toolbar (close button, title, action buttons) above the screen's
 * own layout.
 */
public abstract class BaseFeaturesFragment extends Fragment implements View.OnClickListener {

    protected BasePresenter presenter;
    /**
     * Subclasses fill this during addToolbarActions, and it is cleared just before that call, so a
     * view rebuilt from the back stack does not repeat its buttons.
     */
    protected final ArrayList<ToolbarButton> toolbarActionButtons = new ArrayList<>();
    @Nullable
    private View rootView;

    protected abstract void addToolbarActions();

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract String getTitle();

    protected abstract ToolbarButton getCloseButton();

    protected abstract void initViews(View view, Bundle savedInstanceState);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Clickable and opaque white, so a screen stacked on top hides the one beneath and takes
        // the touches meant for it.
        root.setClickable(true);
        root.setBackgroundColor(0xFFFFFFFF);

        LinearLayout toolbar = new LinearLayout(inflater.getContext());
        toolbar.setBackgroundColor(InstabugCore.getPrimaryColor());
        toolbar.addView(createButton(getCloseButton()));
        TextView title = new TextView(inflater.getContext());
        title.setText(getTitle());
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(18);
        // Weight 1 with zero width gives the title all the spare width, which pushes the action
        // buttons to the far end.
        toolbar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        toolbarActionButtons.clear();
        addToolbarActions();
        for (ToolbarButton button : toolbarActionButtons) {
            toolbar.addView(createButton(button));
        }
        root.addView(toolbar);

        // Inflated against root to get its layout params but not attached, then added with a
        // weight so it fills the height below the toolbar.
        View content = inflater.inflate(getLayoutId(), root, false);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        rootView = root;
        return root;
    }

    private View createButton(ToolbarButton button) {
        // requireContext holds here, because buttons are only made inside onCreateView while the
        // fragment is attached.
        ImageButton view = new ImageButton(requireContext());
        view.setImageResource(button.icon);
        view.setBackground(null);
        if (button.description != -1) {
            view.setContentDescription(getLocalizedString(button.description));
        }
        view.setOnClickListener(v -> button.action.run());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
    }

    @Nullable
    protected View findViewById(int id) {
        // Null until onCreateView has run.
        return rootView == null ? null : rootView.findViewById(id);
    }

    protected String getLocalizedString(@StringRes int resId) {
        return getString(resId);
    }

    /**
     * Closes the screen: the host activity finishes, taking the whole feature-request flow with it.
     */
    protected void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
