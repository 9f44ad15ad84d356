/*
 * Each factory returns a suspending block for a scope to run and ignores its Continuation
 * parameter. The ChannelCoroutine block reads manager.channel until the channel closes and awaits
 * each element as a Deferred before taking the next, so requests finish in queue order. A failed
 * Deferred rethrows from await and ends the loop, and an element that is not a Deferred throws
 * ClassCastException.
 */
package com.belmefen.sdk.internal.notification

import com.belmefen.sdk.DeviceInfoProvider
import com.belmefen.sdk.internal.events.CustomEvent
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/** Starts the tracker's collectors of notification taps and action taps. */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun ActivityTrackerCoroutine(tracker: ActivityTracker, completion: Continuation<*>?): suspend CoroutineScope.() -> Unit =
    { ScopeLauncher(tracker).launch(this) }

/** Runs the requests queued on the manager's channel, one after the other. */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun ChannelCoroutine(manager: SdkManager, completion: Continuation<*>?): suspend CoroutineScope.() -> Unit =
    { for (request in manager.channel) (request as Deferred<*>).await() }

/** Hands a custom event to the tracker. */
@Suppress("FunctionName", "UNUSED_PARAMETER")
internal fun LogEventCoroutine(manager: SdkManager, event: CustomEvent, completion: Continuation<*>?): suspend CoroutineScope.() -> Unit =
    { manager.runFeature(event) }

/** The SDK's endpoint, key and device, for a debug report. */
@Suppress("FunctionName", "UNUSED_PARAMETER")
internal fun DebugInfoCoroutine(completion: Continuation<*>?): suspend CoroutineScope.() -> String =
    { DeviceInfoProvider().getDeviceInfo() }

/**
 * Builds a NotificationTappedLambda for the tracker, calls it, and returns its result.
 */
internal suspend fun checkDeviceState(tracker: ActivityTracker) = NotificationTappedLambda(tracker)()

/**
 * Does the same with an ActionTappedLambda.
 */
internal suspend fun checkNotificationState(tracker: ActivityTracker) = ActionTappedLambda(tracker)()
