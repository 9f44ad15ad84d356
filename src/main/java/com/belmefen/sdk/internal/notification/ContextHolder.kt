package com.belmefen.sdk.internal.notification

import android.content.Context

/** Keeps the application context that the SDK was started with. */
class ContextHolder(val context: Context)
