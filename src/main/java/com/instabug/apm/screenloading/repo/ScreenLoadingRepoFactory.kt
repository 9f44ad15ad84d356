/*
 * Builds a new ScreenLoadingRepoImpl on every create call. It is wired with a new
 * UiLoadingMetricHandlerFactory, the UI loading metric cache handler from ApmDependencies and a
 * validator from ScreenLoadingServiceLocator.
 */
package com.instabug.apm.screenloading.repo

import com.instabug.apm.di.ApmDependencies
import com.instabug.apm.screenloading.UiLoadingMetricHandlerFactory
import com.instabug.apm.screenloading.di.ScreenLoadingServiceLocator
import com.instabug.library.factory.Factory

internal class ScreenLoadingRepoFactory : Factory<ScreenLoadingRepo> {
    override fun create(): ScreenLoadingRepo {
        return ScreenLoadingRepoImpl(
            UiLoadingMetricHandlerFactory(),
            ApmDependencies.getUiLoadingMetricCacheHandler(),
            ScreenLoadingServiceLocator.createSanitizationValidator()
        )
    }
}
