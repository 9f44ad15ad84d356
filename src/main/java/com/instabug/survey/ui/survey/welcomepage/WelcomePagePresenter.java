/*
 * Passes the footer request to the page while view.get() still returns it; once it returns null,
 * the call does nothing.
 */
package com.instabug.survey.ui.survey.welcomepage;

import com.instabug.library.core.ui.BasePresenter;

/**
 * The welcome page's presenter.
 */
public class WelcomePagePresenter extends BasePresenter<WelcomePageView> {

    public WelcomePagePresenter(WelcomePageView view) {
        super(view);
    }

    public void showPoweredByFooter() {
        WelcomePageView page = view.get();
        if (page != null) page.showPoweredByFooter();
    }
}
