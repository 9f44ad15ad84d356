/*
 * Holds a presenter's view weakly; subclasses read it through view.get(), which returns null once
 * the view has been collected.
 */
package com.instabug.library.core.ui;

import java.lang.ref.WeakReference;

/**
 * A presenter that holds its view weakly, so a gone screen is not kept alive.
 */
public class BasePresenter<V> {

    protected WeakReference<V> view;

    public BasePresenter(V view) {
        this.view = new WeakReference<>(view);
    }
}
