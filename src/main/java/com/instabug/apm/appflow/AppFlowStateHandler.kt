/*
 * Routes app state changes to app flow use cases on the executor. A background event runs the
 * background use case. A foreground event runs the foreground use case only when the previous
 * event is null or a background event, so a foreground following another foreground is skipped.
 * Each use case is fetched per event and may be null.
 */
package com.instabug.apm.appflow

import com.instabug.apm.appStateDispacher.AppStateEvents
import com.instabug.apm.appStateDispacher.AppStateListener
import com.instabug.apm.appflow.usecases.AppFlowUseCase
import com.instabug.apm.di.DependencyProvider
import com.instabug.library.core.eventbus.AppStateEvent
import java.util.concurrent.Executor

class AppFlowStateHandler(
    private val foregroundUseCaseProvider: DependencyProvider<AppFlowUseCase<Pair<AppStateEvent.ForegroundAppStateEvent, AppStateEvent?>>?>,
    private val backgroundUseCaseProvider: DependencyProvider<AppFlowUseCase<Unit>?>,
    private val executor: Executor,
) : AppStateListener {

    override fun onAppStateEvent(events: AppStateEvents) {
        executor.execute {
            // Event types other than background and foreground fall through with nothing done.
            when (events.currentEvent) {
                is AppStateEvent.BackgroundAppStateEvent -> backgroundUseCaseProvider.invoke()?.invoke(Unit)
                is AppStateEvent.ForegroundAppStateEvent -> {
                    if (events.previousEvent == null || events.previousEvent is AppStateEvent.BackgroundAppStateEvent) {
                        foregroundUseCaseProvider.invoke()?.invoke(Pair((events.currentEvent as AppStateEvent.ForegroundAppStateEvent), events.previousEvent))
                    }
                }
            }
        }
    }

}
