/*
 * Chains in front of the default uncaught exception handler: install keeps the current handler and
 * registers this one. uncaughtException builds an EarlyCrashModel from the time, a small state,
 * the error as JSON and the crashing thread, saves it, trims the cache, runs the recent-crash sync
 * task and then passes the crash on.
 */
package com.instabug.crash

import android.content.Context
import android.os.Build
import com.instabug.early_crash.di.EarlyCrashLocator
import com.instabug.early_crash.model.EarlyCrashModel
import com.instabug.early_crash.threading.OperationExecutor
import com.instabug.library.featuresflags.di.FeaturesFlagServiceLocator
import com.instabug.library.featuresflags.mappers.asJsonObject
import com.instabug.library.model.State
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.DeviceStateProvider
import com.instabug.library.util.TimeUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Catches the app's uncaught exceptions from the SDK's start: while early capture is on, each
 * crash is kept in the early crashes cache and its upload is tried at once (the most recent, for
 * a few seconds); the crash then goes on to the handler that was there before.
 */
internal class EarlyCrashHandler private constructor(
    private val context: Context,
    private val previous: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Any failure while saving or sending is swallowed, so the previous handler is still
        // called.
        runCatching {
            if (EarlyCrashLocator.configurations.isReportingEnabled) {
                val model = EarlyCrashModel(
                    reportedAt = TimeUtils.currentTimeMillis(),
                    state = earlyState(),
                    title = JSONObject().put("error", errorJson(throwable)).toString(),
                    threadsDetails = JSONArray().put(JSONObject().put("name", thread.name).put("id", thread.id)).toString(),
                )
                val cache = EarlyCrashLocator.cacheHandler
                // The report time doubles as its cache id, and trimming after the save applies the
                // limit with the new report included.
                cache.save(model.reportedAt, EarlyCrashLocator.createMapper().map(model), OperationExecutor.syncExecutor)
                cache.trimToLimit(EarlyCrashLocator.configurations.maxCount, OperationExecutor.syncExecutor)
                EarlyCrashLocator.createRecentCrashSyncTask().invoke()
            }
        }
        // Runs whether capture was on or not, and whether it failed.
        previous?.uncaughtException(thread, throwable)
    }

    private fun earlyState() = State(
        earlyStateItems = listOf(
            State.StateItem("application_token", SettingsManager.getInstance().earlyAppToken),
            State.StateItem("app_version", DeviceStateProvider.getAppVersion(context)),
            State.StateItem("os", "Android ${Build.VERSION.RELEASE}"),
            // The stored flags as [{key, value}], which the request factory reshapes per flag mode.
            State.StateItem("ff", FeaturesFlagServiceLocator.getFeatureFlagsManager().getFlagsByThreshold(1f)
                ?.let { flags -> JSONArray(flags.map { it.asJsonObject() }) }),
        )
    )

    /**
     * stackTraceToString includes causes and suppressed exceptions, so the whole chain goes into
     * the report.
     */
    private fun errorJson(throwable: Throwable) = JSONObject()
        .put("name", throwable.javaClass.name)
        .put("message", throwable.message)
        .put("exception", throwable.toString())
        .put("stackTrace", throwable.stackTraceToString())

    companion object {
        /** Puts the handler in front of the current one, once. */
        @JvmStatic
        fun install(context: Context) {
            val current = Thread.getDefaultUncaughtExceptionHandler()
            // When this handler is already the default, a second install leaves the chain as it
            // is, so one crash isn't saved twice.
            if (current is EarlyCrashHandler) return
            EarlyCrashLocator.init(context)
            // Holds the application context, so no shorter-lived context is kept for the life of
            // the process.
            Thread.setDefaultUncaughtExceptionHandler(EarlyCrashHandler(context.applicationContext, current))
        }
    }
}
