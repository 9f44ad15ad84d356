/*
 * Builds the new-feature form on top of BaseFeaturesFragment and acts as the view for
 * NewFeaturePresenter. The presenter is created once the inputs are bound, and it drives the form
 * through this class: it fills or hides the user fields, reads and checks the inputs, shows a
 * blocking dialog while sending, and reports errors or closes. Close pops back to the main screen;
 * a finished post pops and then refreshes it.
 */
package com.instabug.featuresrequest.ui.newfeature;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.instabug.featuresrequest.R;
import com.instabug.featuresrequest.ui.custom.BaseFeaturesFragment;
import com.instabug.featuresrequest.ui.custom.ToolbarButton;
import com.instabug.featuresrequest.ui.featuresmain.FeaturesMainFragment;

/**
 * The form that submits a new feature request: title, description and, with user identification
 * on, the user's name and email.
 */
public class NewFeatureFragment extends BaseFeaturesFragment implements NewFeatureView {

    /**
     * Bound in initViews; every view method below assumes that has run.
     */
    private EditText titleInput;
    private EditText descriptionInput;
    private EditText usernameInput;
    private EditText emailInput;
    private boolean emailRequired;
    @Nullable
    private AlertDialog loadingDialog;

    @Override
    protected void addToolbarActions() {
        // The cast holds because the button can only be clicked after initViews has created the
        // presenter.
        toolbarActionButtons.add(new ToolbarButton(R.drawable.ibg_fr_ic_send, R.string.feature_request_str_post,
                () -> ((NewFeaturePresenter) presenter).submit(), ToolbarButton.ButtonStyle.ICON));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ib_fr_new_feature_fragment;
    }

    @Override
    protected String getTitle() {
        return getLocalizedString(R.string.feature_requests_new_appbar_title);
    }

    @Override
    protected ToolbarButton getCloseButton() {
        // Pops back to the main screen below instead of finishing the activity.
        return new ToolbarButton(R.drawable.ibg_core_ic_close, R.string.close, this::leave,
                ToolbarButton.ButtonStyle.ICON);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        titleInput = (EditText) findViewById(R.id.input_title);
        descriptionInput = (EditText) findViewById(R.id.input_description);
        usernameInput = (EditText) findViewById(R.id.input_username);
        emailInput = (EditText) findViewById(R.id.input_email);
        // The presenter fills or hides the fields as it starts, so it comes once they exist.
        presenter = new NewFeaturePresenter(this);
        ((NewFeaturePresenter) presenter).applyEmailRequirement();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setEmail(String email) {
        emailInput.setText(email);
    }

    @Override
    public void setUsername(String username) {
        usernameInput.setText(username);
    }

    @Override
    public void hideEmailField() {
        emailInput.setVisibility(View.GONE);
    }

    @Override
    public void hideUsernameField() {
        usernameInput.setVisibility(View.GONE);
    }

    @Override
    public void setEmailRequired(boolean required) {
        emailRequired = required;
        // Only the hint tells the user whether email is required.
        emailInput.setHint(required ? R.string.feature_requests_new_email_required : R.string.feature_requests_new_email);
    }

    @Nullable
    @Override
    public String getTitleInput() {
        // The text is trimmed, so a title of only spaces counts as empty: the field shows the
        // error and null is returned.
        String title = titleInput.getText().toString().trim();
        if (title.isEmpty()) {
            titleInput.setError(getLocalizedString(R.string.feature_request_str_add_feature_title_error));
            return null;
        }
        return title;
    }

    @Override
    public String getDescriptionInput() {
        // Kept exactly as typed, without trimming.
        return descriptionInput.getText().toString();
    }

    @Override
    public String getEmailInput() {
        return emailInput.getText().toString().trim();
    }

    @Override
    public String getUsernameInput() {
        return usernameInput.getText().toString().trim();
    }

    @Nullable
    @Override
    public String validateEmail() {
        String email = getEmailInput();
        // Matched against the trimmed text; an empty field fails, and a valid one clears any
        // earlier error.
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError(null);
            return email;
        }
        emailInput.setError(getLocalizedString(R.string.feature_request_str_add_feature_email_error));
        return null;
    }

    @Override
    public void showLoadingDialog() {
        if (getActivity() == null) return;
        // Not cancelable, so back cannot dismiss it while the request runs.
        loadingDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.feature_request_str_sending)
                .setCancelable(false)
                .show();
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so that a second dismiss does nothing.
            loadingDialog = null;
        }
    }

    private void leave() {
        if (getActivity() != null) {
            // Pops the most recent back-stack entry.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * After a post: back to the main screen, which turns to the user's own features.
     */
    @Override
    public void closeScreen() {
        if (getActivity() == null) return;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // The immediate pop finishes before the lookup; a pop that waited would leave this form in
        // the container, and the main screen would not refresh.
        fm.popBackStackImmediate();
        if (fm.findFragmentById(R.id.instabug_fragment_container) instanceof FeaturesMainFragment) {
            ((FeaturesMainFragment) fm.findFragmentById(R.id.instabug_fragment_container)).refreshFeatures();
        }
    }

    @Override
    public void showError(int message) {
        if (getContext() != null) {
            // message is a string resource id; nothing is shown when the fragment is detached.
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
