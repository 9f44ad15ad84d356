/*
 * An open RecyclerView subclass that installs a vertical LinearLayoutManager during construction,
 * so items lay out without extra setup.
 */
package com.adyen.checkout.issuerlist

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A vertical list of the issuers (banks) that a payment method of type P offers through its component C. */
open class IssuerListRecyclerView<P, C>(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    RecyclerView(context, attrs, defStyleAttr) {
    init {
        // Set in init, before any subclass initializer runs, so a subclass can replace it.
        layoutManager = LinearLayoutManager(context)
    }
}
