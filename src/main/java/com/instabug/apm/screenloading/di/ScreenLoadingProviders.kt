/*
 * Wraps calls to the screen-loading service locator, and the building of a main-looper Handler, as
 * function objects. Callers can then take a () -> T and not reach the locator directly. Every
 * invoke builds or fetches its value again and caches nothing.
 */
package com.instabug.apm.screenloading.di

import android.os.Handler
import android.os.Looper
import com.instabug.apm.screenloading.handler.ScreenLoadingHandler2
import com.instabug.apm.screenloading.handler.ScreenLoadingHandlerPlugin
import com.instabug.apm.screenloading.repo.ScreenLoadingRepo
import com.instabug.library.factory.ParameterizedFactory

/** The factory of native screen-loading handlers. */
internal class NativeHandlerFactoryProvider : () -> ParameterizedFactory<ScreenLoadingRepo, ScreenLoadingHandler2> {
    override fun invoke() = ScreenLoadingServiceLocator.createHandlerFactory()
}

/** A new cross-platform screen-loading handler. */
internal class CpHandlerProvider : () -> ScreenLoadingHandlerPlugin {
    override fun invoke(): ScreenLoadingHandlerPlugin = ScreenLoadingServiceLocator.createHandler()
}

/** A handler on the main looper. */
internal class MainThreadHandlerProvider : () -> Handler {
    /**
     * Each call makes a new Handler, and all of them are bound to the main looper, so posted work
     * runs on the UI thread.
     */
    override fun invoke() = Handler(Looper.getMainLooper())
}
