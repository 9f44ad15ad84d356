/*
 * A function object returning the context; it throws when Instabug has none.
 */
package com.instabug.apm.di

import android.content.Context

/** The application context that APM was started with. */
internal class NativeDependencyProvider : () -> Context {
    override fun invoke(): Context = ApmDependencies.getContext()
}
