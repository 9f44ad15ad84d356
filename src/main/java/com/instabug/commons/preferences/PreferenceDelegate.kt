package com.instabug.commons.preferences

import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.internal.servicelocator.PrefKey
import kotlin.properties.ReadWriteProperty

/** A property kept in the SDK's preferences under the spec's key, with its default. */
fun <T> preferenceDelegate(spec: PrefKey<T>): ReadWriteProperty<Any?, T> = CoreServiceLocator.corePref(spec)
