package com.adyen.checkout.cashapppay

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The Cash App Pay component's view, in the cash-pay fragment's layout. */
class CashAppPayView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)
