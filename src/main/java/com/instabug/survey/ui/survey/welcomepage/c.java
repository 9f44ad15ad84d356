package com.instabug.survey.ui.survey.welcomepage;

/**
 * The welcome page as its presenter sees it: {@link #a()} shows the "powered by" footer.
 */
public interface c {
    void a();
}
