/*
 * Builds one ScreenLoadingHandler2 per ScreenLoadingRepo. Every handler shares the executor, main
 * thread handler provider, configuration provider and logger given to this factory, while the repo
 * passed to create goes in as the fourth constructor argument.
 */
package com.instabug.apm.screenloading.handler

import com.instabug.apm.configuration.ApmConfigurationProvider
import com.instabug.apm.di.DependencyProvider
import com.instabug.apm.logger.internal.APMLogger2
import com.instabug.apm.screenloading.repo.ScreenLoadingRepo
import com.instabug.library.factory.ParameterizedFactory
import java.util.concurrent.Executor

internal class ScreenLoadingHandlerFactory(
    private val executor: Executor,
    private val mainThreadHandlerProvider: DependencyProvider<*>,
    private val configurationProvider: ApmConfigurationProvider,
    private val logger: APMLogger2,
) : ParameterizedFactory<ScreenLoadingRepo, ScreenLoadingHandler2> {
    override fun create(type: ScreenLoadingRepo): ScreenLoadingHandler2 {
        return ScreenLoadingHandler2(
            executor,
            mainThreadHandlerProvider,
            configurationProvider,
            type,
            logger
        )
    }
}
