/*
 * Lifecycle reactions for app flows, each a use case over the handler: clearing on disable,
 * pruning on launch, moving running flows to a new session, and marking them background or
 * foreground. The launch id is fetched from the provider at invoke time, so each call uses the
 * current launch.
 */
package com.instabug.apm.appflow.usecases

import com.instabug.apm.appflow.handler.AppFlowHandler
import com.instabug.library.core.eventbus.AppStateEvent
import com.instabug.library.model.common.Session

/** App flows turned off: every stored flow is dropped. */
internal class DisableAppFlowUseCase(private val handler: AppFlowHandler) : AppFlowUseCase<Unit> {
    override fun invoke(param: Unit) = handler.clear()
}

/** A new launch: flows left from earlier launches outside any session are dropped. */
internal class AppLaunchAppFlowUseCase(
    private val handler: AppFlowHandler,
    private val appLaunchIdProvider: () -> String
) : AppFlowUseCase<Unit> {
    override fun invoke(param: Unit) {
        handler.deleteDanglingFlows(appLaunchIdProvider())
    }
}

/** A new session: this launch's running flows move to it, and note it as their first core session. */
internal class NewSessionAppFlowUseCase(
    private val handler: AppFlowHandler,
    private val appLaunchIdProvider: () -> String
) : AppFlowUseCase<Pair<Session, Session?>> {
    override fun invoke(param: Pair<Session, Session?>) {
        // Only the second session of the pair is used; when it is null nothing changes.
        val newSessionId = param.second?.id ?: return
        // Read once, so migration and session tagging target the same launch.
        val launchId = appLaunchIdProvider()
        handler.migrateFlows(newSessionId, launchId)
        handler.setActiveFlowsCoreSessionId(newSessionId, launchId)
    }
}

/** The app went to the background (true) or came back (false): this launch's running flows are marked so. */
internal class AppStateAppFlowUseCase<T>(
    private val handler: AppFlowHandler,
    private val isBackground: Boolean,
    private val appLaunchIdProvider: () -> String
) : AppFlowUseCase<T> {
    override fun invoke(param: T) {
        // The event itself is ignored; only the flag chosen at construction matters.
        handler.setActiveFlowsBackground(isBackground, appLaunchIdProvider())
    }
}

internal typealias ForegroundEvents = Pair<AppStateEvent.ForegroundAppStateEvent, AppStateEvent?>
