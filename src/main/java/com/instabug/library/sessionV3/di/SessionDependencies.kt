package com.instabug.library.sessionV3.di

import com.instabug.library.internal.servicelocator.CoreServiceLocator
import kotlin.properties.ReadWriteProperty

class SessionDependencies private constructor() {
    /** A session setting kept in the core's preferences. */
    fun preferenceProperty(key: String, defaultValue: Boolean): ReadWriteProperty<Any?, Boolean> =
        CoreServiceLocator.corePref(key, defaultValue)

    companion object {
        @JvmField
        val instance = SessionDependencies()
    }
}
