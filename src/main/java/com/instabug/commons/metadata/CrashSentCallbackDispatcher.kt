/*
 * Relays crash-sent notifications to the user-registered OnCrashSentCallback. Each notification is
 * posted as an IO task, and inside that task the metadata-callback setting is checked before the
 * callback, fetched from CommonsLocator at that moment, is invoked.
 */
package com.instabug.commons.metadata

import com.instabug.commons.di.CommonsLocator
import com.instabug.crash.OnCrashSentCallback
import com.instabug.crash.configurations.CrashConfigurationProvider
import com.instabug.crash.di.CrashServiceLocator
import com.instabug.crash.models.CrashMetadata
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.threading.PoolProvider

internal object CrashSentCallbackDispatcher : OnCrashSentCallback {
    private val crashConfiguration: CrashConfigurationProvider
        get() = CrashServiceLocator.getCrashConfigurationProvider()

    private val userCrashMetaCallback: OnCrashSentCallback?
        get() = CommonsLocator.getUserCrashMetadataCallback()

    override fun onCrashSent(crashMetaData: CrashMetadata) {
        // The user callback runs in a task on the IO pool rather than directly in this call.
        PoolProvider.postIOTask { notifyUserCallback(crashMetaData) }
    }

    private fun notifyUserCallback(crashMetaData: CrashMetadata) {
        // Any exception from the setting lookup or the user callback is logged under the IBG-CR
        // tag and not rethrown, and a missing callback is skipped.
        runCatching {
            if (crashConfiguration.isMetadataCallbackEnabled) {
                userCrashMetaCallback?.onCrashSent(crashMetaData)
            }
        }.onFailure {
            InstabugSDKLogger.e(
                "IBG-CR",
                "Something went wrong while calling OnCrashSentCallback",
                it
            )
        }
    }
}
