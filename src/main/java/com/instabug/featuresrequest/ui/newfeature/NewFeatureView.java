/*
 * Contract between the new-feature form and the code that drives it. The driver fills or hides the
 * email and username fields and sets whether email is required. It then reads back the entered
 * texts and drives the loading dialog, error messages and closing.
 */
package com.instabug.featuresrequest.ui.newfeature;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

public interface NewFeatureView {
    void setEmail(String email);

    void setUsername(String username);

    void hideEmailField();

    void hideUsernameField();

    void setEmailRequired(boolean required);

    @Nullable
    String getTitleInput();

    String getDescriptionInput();

    String getEmailInput();

    String getUsernameInput();

    /**
     * The entered email when it is valid, else null (and the field shows the error).
     */
    @Nullable
    String validateEmail();

    void showLoadingDialog();

    void dismissLoadingDialog();

    void closeScreen();

    void showError(@StringRes int message);
}
