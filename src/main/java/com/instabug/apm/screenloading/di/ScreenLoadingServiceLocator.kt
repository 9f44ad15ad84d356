/*
 * Wires the screen loading feature's objects from ApmDependencies and other shared providers.
 * getManager lazily builds a single ScreenLoadingManager and keeps it in instance, using
 * double-checked locking on the service locator lock from ApmDependencies; on builds older than
 * Jelly Bean it yields null. The other create methods build a new handler, handler factory,
 * validator or API checker on every call. Each of them gets the configuration provider and logger
 * from ApmDependencies, and the handler and factory also get an executor requested under the
 * screen-loading name.
 */
package com.instabug.apm.screenloading.di

import android.os.Build
import com.instabug.apm.configuration.ApiChecker
import com.instabug.apm.di.ApmDependencies
import com.instabug.apm.di.NativeDependencyProvider
import com.instabug.apm.sanitization.SanitizationValidator
import com.instabug.apm.screenloading.ScreenLoadingApiChecker
import com.instabug.apm.screenloading.handler.ScreenLoadingHandler
import com.instabug.apm.screenloading.handler.ScreenLoadingHandler2
import com.instabug.apm.screenloading.handler.ScreenLoadingHandlerFactory
import com.instabug.apm.screenloading.manager.ScreenLoadingFeature
import com.instabug.apm.screenloading.manager.ScreenLoadingManager
import com.instabug.apm.screenloading.repo.ScreenLoadingRepo
import com.instabug.apm.screenloading.repo.ScreenLoadingRepoFactory
import com.instabug.apm.screenloading.validator.NoOpSanitizationValidator
import com.instabug.apm.screenloading.validator.ScreenLoadingValidator
import com.instabug.apm.uitrace.di.UiTraceServiceLocator
import com.instabug.library.BuildFieldsProvider
import com.instabug.library.factory.ParameterizedFactory
import com.instabug.library.settings.SettingsManager
import java.util.concurrent.Executor

internal object ScreenLoadingServiceLocator {

    /**
     * Holds the manager once it is built. It stays null below the supported version, because null
     * is never stored.
     */
    private var instance: ScreenLoadingFeature? = null

    /**
     * Factory method to create a ScreenLoadingManager instance with all dependencies wired.
     */
    private fun createManager(): ScreenLoadingFeature {
        // The end validator is passed as a function reference, so each time the manager invokes
        // it, it gets a new ScreenLoadingValidator rather than one fixed instance.
        return ScreenLoadingManager(
            configurationProvider = ApmDependencies.getApmConfigurationProvider(),
            executor = getExecutor(),
            settingsManager = SettingsManager.getInstance(),
            nativeScreenLoadingHandlerFactoryProvider = NativeHandlerFactoryProvider(),
            cpScreenLoadingHandlerProvider = CpHandlerProvider(),
            compositeApmUiTraceActivityCallbacks = UiTraceServiceLocator.getActivityCallbacks(),
            nativeScreenLoadingRepoFactory = ScreenLoadingRepoFactory(),
            cacheHandler = ApmDependencies.getUiLoadingMetricCacheHandler(),
            logger = ApmDependencies.getApmLogger(),
            contextProvider = NativeDependencyProvider(),
            endScreenLoadingValidatorProvider = ::createSanitizationValidator,
        )
    }

    @JvmStatic
    fun getManager(): ScreenLoadingFeature? {
        // The first read skips the lock once the manager exists. The second read, inside the lock,
        // stops two threads that both saw null from building two managers.
        return instance ?: synchronized(ApmDependencies.getServiceLocatorLock()) {
            instance ?: run {
                // On an unsupported version nothing is cached, so every later call takes the lock
                // again and returns null.
                val manager = if (isUnsupportedVersion()) null else createManager()
                if (manager != null) {
                    instance = manager
                }
                instance
            }
        }
    }

    /**
     * The manager, the handler and the handler factory all request their executor under this same
     * name.
     */
    private fun getExecutor(): Executor = ApmDependencies.getExecutor("screen-loading-executor")

    /**
     * True when the reported build version is below Jelly Bean (API 16).
     */
    private fun isUnsupportedVersion() =
        BuildFieldsProvider.provideBuildVersion() < Build.VERSION_CODES.JELLY_BEAN

    /**
     * Factory method to create a ScreenLoadingHandler instance with all dependencies wired.
     */
    fun createHandler(): ScreenLoadingHandler {
        return ScreenLoadingHandler(
            configurationProvider = ApmDependencies.getApmConfigurationProvider(),
            cacheHandler = ApmDependencies.getUiLoadingMetricCacheHandler(),
            executor = getExecutor(),
            logger = ApmDependencies.getApmLogger()
        )
    }


    /**
     * Factory method to create a ScreenLoadingHandlerFactory instance with all dependencies wired.
     *
     * ScreenLoadingHandlerFactory is a factory that creates ScreenLoadingHandler2 instances based on the provided ScreenLoadingRepo.
     */
    fun createHandlerFactory(): ParameterizedFactory<ScreenLoadingRepo, ScreenLoadingHandler2> {
        return ScreenLoadingHandlerFactory(
            executor = getExecutor(),
            mainThreadHandlerProvider = MainThreadHandlerProvider(),
            configurationProvider = ApmDependencies.getApmConfigurationProvider(),
            logger = ApmDependencies.getApmLogger()
        )
    }

    /**
     * createManager hands this method to the manager as its end validator provider.
     */
    fun createSanitizationValidator(): SanitizationValidator<Any?> {
        return ScreenLoadingValidator(
            configProvider = ApmDependencies.getApmConfigurationProvider(),
            logger = ApmDependencies.getApmLogger()
        )
    }

    fun createNoOpSanitizationValidator(): SanitizationValidator<Any?> {
        return NoOpSanitizationValidator()
    }

    fun createApiChecker(): ApiChecker {
        return ScreenLoadingApiChecker(
            configurationProvider = ApmDependencies.getApmConfigurationProvider(),
            logger = ApmDependencies.getApmLogger()
        )
    }

}
