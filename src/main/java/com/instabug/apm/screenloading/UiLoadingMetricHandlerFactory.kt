/*
 * Supplies a UiLoadingMetricHandler on each create call by returning whatever
 * ApmDependencies.getUiLoadingMetricHandler yields.
 */
package com.instabug.apm.screenloading

import com.instabug.apm.di.ApmDependencies
import com.instabug.apm.handler.uitrace.uiloading.UiLoadingMetricHandler
import com.instabug.library.factory.Factory

class UiLoadingMetricHandlerFactory : Factory<UiLoadingMetricHandler> {
    override fun create(): UiLoadingMetricHandler {
        return ApmDependencies.getUiLoadingMetricHandler()
    }
}
