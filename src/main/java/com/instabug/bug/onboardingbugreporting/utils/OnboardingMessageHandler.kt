/*
 * Decides whether and when to open the onboarding welcome screen, and then opens it.
 * scheduleWelcomeMessage, if auto-show is enabled, runs checkAndShowOnLaunch ten seconds later;
 * that rechecks the state and the invocation events, then calls showWelcomeMessage.
 * showWelcomeMessage tries a chain of guards in order, then either presents at once or waits on
 * core events until a session starts or the foreground is free. The subscription field lets only
 * one such wait exist at a time. Presenting hands a ShowOnboardingRunnable to PresentationManager,
 * and the runnable calls back into canResolveIntent and reportShowFailure.
 */
package com.instabug.bug.onboardingbugreporting.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import com.instabug.bug.invocation.InvocationManager
import com.instabug.bug.settings.BugSettings
import com.instabug.library.Instabug
import com.instabug.library.PresentationManager
import com.instabug.library.core.InstabugCore
import com.instabug.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import com.instabug.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import com.instabug.library.core.eventbus.eventpublisher.IBGDisposable
import com.instabug.library.diagnostics.IBGDiagnostics
import com.instabug.library.invocation.InstabugInvocationEvent
import com.instabug.library.settings.SettingsManager
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.threading.PoolProvider

public class OnboardingMessageHandler : WelcomeMessageHandler {

    /**
     * Pending core-event listener; non-null means a wait is already in progress, which stops
     * showWelcomeMessage from subscribing again until disposeSubscription clears it.
     */
    private var subscription: IBGDisposable? = null

    override fun scheduleWelcomeMessage() {
        val shouldAutoShowOnboarding =
            SettingsManager.getInstance().shouldAutoShowOnboarding()
        InstabugSDKLogger.v(
            "IBG-BR",
            "Checking if should show welcome message, " +
                    "\nShould show ${shouldAutoShowOnboarding}, " +
                    "\nWelcome message state ${BugSettings.getInstance().getWelcomeMessageState()}"
        )

        if (shouldAutoShowOnboarding) {
            // Uses the calling thread's looper when it has one and falls back to the main looper
            // otherwise, so a call from a thread without a looper still works.
            Handler(Looper.myLooper() ?: Looper.getMainLooper()).postDelayed({
                // check the welcome message state before showing it
                checkAndShowOnLaunch()
            }, 10000L)
        }
    }

    override fun showWelcomeMessage(welcomeMessageState: Int) {
        // Only the first matching branch runs, so the order matters: the disabled checks must come
        // before any branch that subscribes or presents.
        when {
            Instabug.isEnabled().not() -> {
                InstabugSDKLogger.e(
                    "IBG-BR",
                    "Cannot show intro message while SDK is Disabled"
                )
                return
            }

            // 2 is the disabled welcome message state
            welcomeMessageState == 2 -> {
                InstabugSDKLogger.e(
                    "IBG-BR",
                    "Cannot show onboarding message while WelcomeMessageState " +
                            "is DISABLED"
                )
                return
            }

            // Taken for a null or empty event list, or for a list holding only NONE; for example,
            // [NONE] makes hasInvocationEvent false, so this branch logs and stops.
            InvocationManager.getInstance().getCurrentInvocationEvents().run {
                this.isNullOrEmpty() || hasInvocationEvent().not()
            } -> {
                InstabugSDKLogger.e(
                    "IBG-BR",
                    "Cannot show onboarding message while invocation event is NONE"
                )
                return
            }

            // The app is in the background and no wait exists, so this waits for the next session
            // instead of presenting.
            InstabugCore.isAppOnForeground().not() && subscription == null -> {
                // subscribing to session started event to be notified with the first session
                subscription = IBGCoreEventSubscriber.subscribe { event ->
                    if (event.type == "session") {
                        if (event is IBGSdkCoreEvent.Session.SessionStarted) {
                            // checking if the device is busy to decide whether to show the welcome message directly
                            // or wait for the devices to be available
                            if (InstabugCore.isForegroundBusy().not()) {
                                presentWelcomeMessage(welcomeMessageState)
                            }
                        }
                        // The listener disposes itself on any "session" event, so the wait ends
                        // without showing anything if that event is not SessionStarted or if the
                        // foreground is busy at that moment.
                        disposeSubscription()
                    }
                }
                return
            }

            // A foreground that is busy falls through to the next branch.
            InstabugCore.isForegroundNotBusy() -> presentWelcomeMessage(welcomeMessageState)

            // The foreground is busy and nothing is waiting yet, so this waits for
            // ForegroundAvailable; if a listener already exists, the call does nothing.
            subscription == null -> {
                subscription = IBGCoreEventSubscriber.subscribe { coreEvent ->
                    onForegroundAvailable(welcomeMessageState, coreEvent)
                }
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public fun onForegroundAvailable(welcomeMessageState: Int, event: IBGSdkCoreEvent?) {
        // Other event types are ignored, and the subscription stays active.
        if (event is IBGSdkCoreEvent.ForegroundAvailable) {
            // Waits 1000 ms after the event before checking again whether the foreground is busy.
            PoolProvider.postDelayedTask(
                {
                    showMessageWhenIdle(welcomeMessageState)
                },
                1000
            )
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public fun showMessageWhenIdle(welcomeMessageState: Int) {
        // Returns without disposing, so the next ForegroundAvailable event retries.
        if (InstabugCore.isForegroundBusy()) return
        PoolProvider.postMainThreadTask {
            presentWelcomeMessage(welcomeMessageState)
        }
        // The subscription is disposed right after posting, not after the screen actually opens.
        disposeSubscription()
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public fun disposeSubscription() {
        subscription?.dispose()
        subscription = null
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public fun presentWelcomeMessage(welcomeMessageState: Int) {
        // If getInstance() returns null, nothing is shown and nothing is reported.
        PresentationManager.getInstance()?.show(
            createShowRunnable(welcomeMessageState)
        )
    }

    public fun hasInvocationEvent(): Boolean {
        return InvocationManager.getInstance().getCurrentInvocationEvents()?.run {
            // onboarding bug reporting should only show if there is an invocation event
            this.size != 1 || this[0] != InstabugInvocationEvent.NONE
        } ?: false
    }

    private fun createShowRunnable(welcomeMessageState: Int): Runnable {
        return ShowOnboardingRunnable(
            state = welcomeMessageState,
            handler = this
        )
    }

    private fun checkAndShowOnLaunch() {
        // The state is read again when the delay fires, so changes made during the ten seconds are
        // used.
        if (BugSettings.getInstance().getWelcomeMessageState() != 2 &&
            InvocationManager.getInstance().getCurrentInvocationEvents()?.run {
                this.isNotEmpty() && hasInvocationEvent()
            } == true
        ) {
            InstabugSDKLogger.v("IBG-BR", "get welcome message ${BugSettings.getInstance().getWelcomeMessageState()}")
            showWelcomeMessage(BugSettings.getInstance().getWelcomeMessageState())
        }
    }

    internal fun canResolveIntent(activity: Activity, intent: Intent): Boolean {
        // API 33 and above use the ResolveInfoFlags overload, while older versions use the int
        // overload; 0 means no flags. A null packageManager yields false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity
                .packageManager
                ?.resolveActivity(intent, PackageManager.ResolveInfoFlags.of(0L)) != null
        } else {
            activity
                .packageManager
                ?.resolveActivity(intent, 0) != null
        }
    }

    internal fun reportShowFailure(state: Int) {
        // The exception is never thrown; it only carries a message and a stack trace into the
        // non-fatal report.
        val error = ActivityNotFoundException("OnboardingActivity")
        IBGDiagnostics.reportNonFatal(
            error, "Failed to show welcome message with state: " +
                    "$state\ndue to error at: " + "\n" + (error.message ?: "")
        )
    }
}
