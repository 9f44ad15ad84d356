/*
 * Binds the views of the fragment_cash_app_pay_component layout. inflate loads the layout and
 * looks up each required child by ID. It either returns a binding that exposes five of those
 * children as public fields, plus the root LinearLayout, or throws an exception naming the first
 * ID it could not find. Callers read the fields and attach getRoot() to their own hierarchy.
 */
package com.adyen.checkout.dropin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import app.cash.paykit.core.ui.CashAppPayLightButton;

import com.adyen.checkout.cashapppay.CashAppPayView;
import com.alneto.on_app.R;

public final class FragmentCashAppPayComponentBinding implements ViewBinding {
    @NonNull
    public final CashAppPayView cashAppPayView;
    @NonNull
    public final NestedScrollView containerComponent;
    @NonNull
    public final ConstraintLayout containerPaymentInProgress;
    @NonNull
    public final TextView header;
    @NonNull
    public final CashAppPayLightButton payButton;
    /**
     * Root of the inflated layout, handed out by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    private FragmentCashAppPayComponentBinding(@NonNull LinearLayout rootView, @NonNull CashAppPayView cashAppPayView, @NonNull NestedScrollView containerComponent, @NonNull ConstraintLayout containerPaymentInProgress, @NonNull TextView header, @NonNull CashAppPayLightButton payButton) {
        this.rootView = rootView;
        this.cashAppPayView = cashAppPayView;
        this.containerComponent = containerComponent;
        this.containerPaymentInProgress = containerPaymentInProgress;
        this.header = header;
        this.payButton = payButton;
    }

    /**
     * Inflates without attaching to parent, which only supplies layout parameters, so the caller
     * must add getRoot() to a view hierarchy. Every lookup must succeed, or a NullPointerException
     * is thrown.
     */
    @NonNull
    public static FragmentCashAppPayComponentBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.fragment_cash_app_pay_component, parent, false);
        // i always holds the ID being looked up, so when a lookup returns null the exception names
        // exactly that view. For example, a missing header leaves i at R.id.header.
        int i = R.id.cashAppPayView;
        CashAppPayView cashAppPayView = (CashAppPayView) root.findViewById(R.id.cashAppPayView);
        if (cashAppPayView != null) {
            i = R.id.container_component;
            NestedScrollView containerComponent = (NestedScrollView) root.findViewById(R.id.container_component);
            if (containerComponent != null) {
                i = R.id.container_paymentInProgress;
                ConstraintLayout containerPaymentInProgress = (ConstraintLayout) root.findViewById(R.id.container_paymentInProgress);
                if (containerPaymentInProgress != null) {
                    i = R.id.header;
                    TextView header = (TextView) root.findViewById(R.id.header);
                    if (header != null) {
                        i = R.id.payButton;
                        CashAppPayLightButton payButton = (CashAppPayLightButton) root.findViewById(R.id.payButton);
                        if (payButton != null) {
                            // This ID comes from the threeds2 package's R class rather than the
                            // app's, so the layout must contain a view carrying that ID.
                            i = com.adyen.threeds2.R.id.progressBar;
                            ContentLoadingProgressBar contentLoadingProgressBar = (ContentLoadingProgressBar) root.findViewById(com.adyen.threeds2.R.id.progressBar);
                            if (contentLoadingProgressBar != null) {
                                i = R.id.progressBar_paymentInProgress;
                                ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.progressBar_paymentInProgress);
                                if (progressBar != null) {
                                    i = R.id.textView_paymentInProgress_description;
                                    TextView description = (TextView) root.findViewById(R.id.textView_paymentInProgress_description);
                                    if (description != null) {
                                        // The root is cast to LinearLayout, so the layout's top
                                        // element must be one or a ClassCastException follows.
                                        return new FragmentCashAppPayComponentBinding((LinearLayout) root, cashAppPayView, containerComponent, containerPaymentInProgress, header, payButton);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns the numeric ID into
        // its package:type/name form for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(i)));
    }

    /**
     * Returns the same root instance on every call.
     */
    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public final LinearLayout getRoot() {
        return this.rootView;
    }
}
