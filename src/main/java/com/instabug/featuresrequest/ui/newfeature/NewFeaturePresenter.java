/*
 * Drives the new-feature-request form. On construction it either fills the email and username
 * fields from stored values or hides them, depending on whether user identification is enabled in
 * SortSettings. submit checks the title and, when needed, the email. sendFeatureRequest then saves
 * the entered identity, builds a FeatureRequest and hands it to FeatureRequestsService. Stored
 * values are read on an IO thread, and every view update is posted back to the main thread, where
 * each task first checks that the view reference is non-null.
 */
package com.instabug.featuresrequest.ui.newfeature;

import com.instabug.featuresrequest.R;
import com.instabug.featuresrequest.models.FeatureRequest;
import com.instabug.featuresrequest.network.service.FeatureRequestsService;
import com.instabug.featuresrequest.settings.SortSettings;
import com.instabug.library.Instabug;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.core.ui.BasePresenter;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.user.UserManagerWrapper;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.threading.PoolProvider;

/**
 * Presenter for adding a new feature.
 */
public class NewFeaturePresenter extends BasePresenter<NewFeatureView> {

    /**
     * Captured once from the base presenter's reference, so it can be null; every method checks it
     * before touching the view.
     */
    private final NewFeatureView view;
    /**
     * Written by the IO task in loadUserInfo and read by getEmail on other threads; volatile makes
     * that write visible to them. It stays null until the task runs, so getEmail then falls back
     * to reading the stored email directly.
     */
    private volatile String enteredEmail = null;
    private final SortSettings settings = SortSettings.getInstance();

    public NewFeaturePresenter(NewFeatureView view) {
        super(view);
        this.view = super.view.get();
        // Chooses the form layout once. With identification on, the fields are prefilled
        // asynchronously; with it off, both fields are hidden straight away.
        if (settings.isUserIdentificationEnabled())
            loadUserInfo();
        else
            setupViewDefaults();
    }

    private void loadUserInfo() {
        // Reads the stored email and username off the main thread, then posts them to the main
        // thread; a null value leaves its field untouched.
        PoolProvider.postIOTask(() -> {
            String email = InstabugCore.getEnteredEmail();
            enteredEmail = email;
            String username = getUsername();
            PoolProvider.postMainThreadTask(() -> {
                if (view == null)
                    return;
                if (email != null) {
                    view.setEmail(email);
                }
                if (username != null) {
                    view.setUsername(username);
                }
            });
        });
    }

    private String getUserEmail() {
        // Falls back to an empty string when identification is off, so the request is built with a
        // blank identity.
        return settings.isUserIdentificationEnabled() ? UserManagerWrapper.getUserEmail() : "";
    }

    private String getUserName() {
        return settings.isUserIdentificationEnabled() ? UserManagerWrapper.getUserName() : "";
    }

    private void setupViewDefaults() {
        if (view != null) {
            view.hideEmailField();
            view.hideUsernameField();
        }
    }

    // True when an email is required or one has been entered.
    private boolean isEmailValidationNeeded() {
        // Example: when email is not required and the field is blank, this gives false, so submit
        // never calls validateEmail.
        return settings.isEmailRequired() || (view != null && !view.getEmailInput().isEmpty());
    }

    public String getEmail() {
        return enteredEmail != null ? enteredEmail : InstabugCore.getEnteredEmail();
    }

    public String getUsername() {
        return InstabugCore.getEnteredUsername();
    }

    public void applyEmailRequirement() {
        if (view != null)
            view.setEmailRequired(SortSettings.getInstance().isEmailRequired());
    }

    public void submit() {
        if (view == null) return;
        if (view.getTitleInput() == null) {
            return;
        }

        // Sends when no email check applies or the entered email passes validation.
        if (!settings.isUserIdentificationEnabled() || !isEmailValidationNeeded() || view.validateEmail() != null)
            sendFeatureRequest();
    }

    private void sendFeatureRequest() {
        if (view != null) {
            if (settings.isUserIdentificationEnabled()) {
                // Saves the typed email and username through InstabugCore before the request is
                // built, and only when identification is on.
                InstabugCore.setEnteredEmail(view.getEmailInput());
                InstabugCore.setEnteredUsername(view.getUsernameInput());
            }
            view.showLoadingDialog();
            FeatureRequest feature = new FeatureRequest(getUserName(), getUserEmail(), InstabugCore.getPushNotificationToken());
            feature.setTitle(view.getTitleInput() != null ? view.getTitleInput() : "");
            feature.setDescription(view.getDescriptionInput());
            // Without an application context the request is not sent, and the loading dialog shown
            // above is dismissed so the form stays usable.
            if (Instabug.getApplicationContext() == null) {
                view.dismissLoadingDialog();
                return;
            }
            // Both callbacks log and then switch to the main thread to dismiss the loading dialog.
            // Success closes the screen; failure keeps it open and shows an error message.
            FeatureRequestsService.getInstance().submitFeature(feature, new Request.Callbacks() {

                @Override
                public void onSucceeded(Object response) {
                    handleSuccess((Boolean) response);
                }

                public void handleSuccess(Boolean bool) {
                    InstabugSDKLogger.d("IBG-FR", "featureRequest synced successfully");
                    PoolProvider.postMainThreadTask(new Runnable() {
                        @Override
                        public void run() {
                            {
                                if (view == null) return;
                                view.dismissLoadingDialog();
                                view.closeScreen();
                            }
                        }

                    });
                }

                @Override
                public void onFailed(Object error) {
                    handleError((Throwable) error);
                }

                public void handleError(Throwable error) {
                    InstabugSDKLogger.e("IBG-FR", "Something went wrong while sending featureRequest: " + feature, error);
                    PoolProvider.postMainThreadTask(new Runnable() {
                        @Override
                        public void run() {
                            {
                                if (view == null) return;
                                view.dismissLoadingDialog();
                                view.showError(R.string.feature_request_str_add_comment_error);
                            }
                        }

                    });
                }
            });
        }
    }
}
