/*
 * On each new session it runs the app flow use case with the running session and the optional
 * other session on an executor. Both the executor and the use case are fetched from their
 * providers per event, and a null use case does nothing.
 */
package com.instabug.apm.appflow

import com.instabug.apm.appflow.usecases.AppFlowUseCase
import com.instabug.apm.di.DependencyProvider
import com.instabug.apm.handler.session.SessionObserver
import com.instabug.library.model.common.Session
import java.util.concurrent.Executor

class AppFlowSessionStartListener(
    private val executorProvider: DependencyProvider<Executor>,
    private val appFlowNewSessionUseCaseProvider: DependencyProvider<AppFlowUseCase<Pair<Session, Session?>>?>,
): SessionObserver {

    override fun onNewSessionStarted(runningSession: Session, session: Session?) {
        executorProvider.invoke().execute {
            appFlowNewSessionUseCaseProvider.invoke()?.invoke(Pair(runningSession, session))
        }
    }

}
