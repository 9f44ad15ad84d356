package com.instabug.survey.ui.survey.welcomepage;

import com.instabug.library.core.ui.BasePresenter;

/**
 * The welcome page's presenter.
 */
public class d extends BasePresenter<c> {

    public d(c view) {
        super(view);
    }

    public void a() {
        c page = view.get();
        if (page != null) page.a();
    }
}
