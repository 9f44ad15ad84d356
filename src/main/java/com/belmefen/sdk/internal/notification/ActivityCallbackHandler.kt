package com.belmefen.sdk.internal.notification

import android.os.Handler
import android.os.Looper

/** The main-thread handler of the activity tracker. */
class ActivityCallbackHandler : Handler(Looper.getMainLooper())
