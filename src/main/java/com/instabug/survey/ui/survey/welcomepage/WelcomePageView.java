/*
 * Implemented by the welcome page screen; its presenter calls it to add the footer.
 */
package com.instabug.survey.ui.survey.welcomepage;

/**
 * The welcome page as its presenter sees it: {@link #showPoweredByFooter()} shows the "powered by" footer.
 */
public interface WelcomePageView {
    void showPoweredByFooter();
}
