/*
 * Keeps a weak reference to the activity that was last started or resumed, and copies it into the
 * event collector reached through processObserver. On construction it registers
 * SessionLifecycleObserver with the process lifecycle and points it back at this tracker.
 * startSession makes a new UUID session hash in pendingUpdate and moves the pending values into a
 * SESSION_START event; endSession reuses that hash. Each dispatch hands its event to coordinator,
 * then waits ten seconds before sending one SessionEventSender request, and checkScheduled makes
 * calls that arrive during that wait return without scheduling another send.
 */
package com.belmefen.sdk.internal.notification

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.common.Rating
import com.belmefen.sdk.internal.device.NotificationSettingsSyncer
import com.belmefen.sdk.internal.device.SessionEventSender
import com.belmefen.sdk.internal.events.CustomEvent
import com.belmefen.sdk.internal.events.ImpressionDefinition
import com.belmefen.sdk.internal.events.SessionEvent
import kotlinx.coroutines.delay
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

class ActivityTracker : Application.ActivityLifecycleCallbacks {
  
  /**
   * startSession takes pendingDevice through pendingSettings with getAndSet(null), so each stored
   * value goes into at most one SESSION_START event; pendingUpdate is never taken and keeps the
   * current session hash.
   */
  @JvmField internal val pendingDevice = AtomicReference<Any?>()
  @JvmField internal val pendingToken = AtomicReference<Any?>()
  @JvmField internal val pendingMessage = AtomicReference<Any?>()
  @JvmField internal val pendingConfig = AtomicReference<Any?>()
  @JvmField internal val pendingSettings = AtomicReference<Any?>()
  @JvmField internal val pendingUpdate = AtomicReference<Any?>()
  @JvmField internal val pendingRegistration = AtomicReference<Any?>()
  
  private val checkScheduled = AtomicBoolean(false)
  private val coordinator = MessageDeletions
  private var processObserver: Holder? = Holder()
  private var currentActivity: WeakReference<Activity>? = null

  var handler: ActivityCallbackHandler? = null

  /** The id of the notification that opened the app, until the session starts. */
  internal val launchNotification get() = pendingDevice

  internal val activityRef get() = currentActivity
  
  init {
    val observer = SessionLifecycleObserver
    observer.sessionTracker = this
    ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
  }
  
  override fun onActivityPaused(activity: Activity) {
    // Clears only when the paused activity is the one being tracked, so a pause from some other
    // activity cannot wipe the current reference.
    if (currentActivity?.get() === activity) {
      // The collector gets an empty WeakReference rather than null.
      processObserver?.provider?.eventCollector?.activityRef = WeakReference(null)
      currentActivity = null
    }
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

  override fun onActivityDestroyed(activity: Activity) {}

  override fun onActivityResumed(activity: Activity) {
    if (currentActivity == null || activity !== currentActivity?.get()) {
      currentActivity = WeakReference(activity)
    }
  }

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

  /**
   * Captures [activity] as the current foreground activity and hands it to the event collector.
   */
  override fun onActivityStarted(activity: Activity) {
    if (currentActivity == null || activity !== currentActivity?.get()) {
      currentActivity = WeakReference(activity)
    }
    // Unlike onActivityResumed, this updates the collector on every start, even when the activity
    // is already tracked.
    processObserver?.provider?.eventCollector?.activityRef = WeakReference(activity)
  }

  override fun onActivityStopped(activity: Activity) {}
  
  suspend fun dispatchDevice(event: CustomEvent) {
    coordinator.deleteMessages(listOf(event))
    retryAfterDelay()
  }

  suspend fun dispatchEvent(event: SessionEvent) {
    coordinator.deleteEvents(listOf(event))
    retryAfterDelay()
  }
  
  /** A new session hash, and a session start event carrying the notification that opened the app. */
  suspend fun startSession() {
    // The hash is stored before the event is built, so the start event and a later endSession
    // carry the same value.
    pendingUpdate.set(UUID.randomUUID().toString())
    dispatchEvent(SessionEvent(
        ImpressionDefinition.SESSION_START, pendingUpdate.get() as String?,
        pendingDevice.getAndSet(null) as String?, pendingToken.getAndSet(null) as String?,
        pendingMessage.getAndSet(null) as String?, pendingConfig.getAndSet(null) as String?,
        pendingSettings.getAndSet(null) as String?
    ))
  }

  suspend fun endSession() {
    // pendingUpdate is not cleared, so calling this twice sends the same hash; before any
    // startSession the hash is null.
    dispatchEvent(SessionEvent(ImpressionDefinition.SESSION_END, pendingUpdate.get() as String?))
  }

  private suspend fun retryAfterDelay() {
    // The flag is read and then set in two separate steps, and it stays set through the whole wait
    // and send.
    if (checkScheduled.get()) {
      return
    }
    
    checkScheduled.set(true)
    try {
      // 10 * 1000 = 10,000 ms, a ten second wait before the request.
      val retryDelayMilliseconds = 10 * 1000L
      delay(retryDelayMilliseconds)
      
      val sdk = SdkManager.create()
      val request = SessionEventSender(coordinator)
      sdk.sendRequest(request)
    } finally {
      // Reset even if sendRequest throws or the wait is cancelled, so later sends can still run.
      checkScheduled.set(false)
    }
  }
  
  companion object {
    @JvmStatic
    fun checkNotificationSettings() {
      val sdk = SdkManager.create()
      Rating.a(
          sdk.scopeState.value,
          "check_notification_settings",
          NotificationSettingsSyncer(),
          NotificationSettingsSuccessHandler,
          NotificationSettingsErrorHandler,
      )
    }
  }
}
