/*
 * Holds the SDK's shared state in one instance, made lazily through the companion. It owns the
 * coroutine scopes, database, image repository and notification helpers, and most of these are
 * built on first access. sendRequest refuses to run while the lock is held or when called from an
 * Application's onCreate; otherwise it runs the request under the IO scope's context.
 */
package com.belmefen.sdk.internal.notification

import android.app.Application
import android.content.Context
import com.belmefen.sdk.HttpError
import com.belmefen.sdk.NotificationConfig
import com.belmefen.sdk.internal.database.SdkDatabase
import com.belmefen.sdk.internal.device.BaseRequest
import com.belmefen.sdk.internal.network.ImageRepository
import com.belmefen.sdk.internal.persistence.DatabaseFactory
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext

class SdkManager {

    var context: Context? = null

    lateinit var job: Job

    var config = SdkConfig("")

    var geoIpTrackingEnabled = true

    var activityTracker: ActivityTracker? = null

    var inAppNotificationManager: InAppNotificationManager? = null

    var eventCollector: EventCollector? = null

    var contextHolder: ContextHolder? = null

    var channelJob: Job? = null

    val pendingJobs = ArrayList<Job>()

    val dispatcherProvider = Dispatchers.Default

    private val categoryRegistrar = NotificationCategoryRegistrar()

    internal val intents = NotificationIntents

    val scope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }

    /** The scope of short SDK tasks, on the default dispatcher. */
    val scopeState: Lazy<CoroutineScope> = lazy(CoroutineScopeProvider(this))

    /** The scope of the in-app notifications, on the main thread. */
    val notificationScope: Lazy<CoroutineScope> = lazy(SdkScopeProvider(this))

    /**
     * The database is opened on the first value read, for example by getDeviceDao.
     */
    val database: Lazy<SdkDatabase> = lazy(DatabaseFactory)

    internal val notificationPoster by lazy { NotificationPoster() }

    /**
     * context must be set before first access, because it is read with !!.
     */
    internal val notificationIntentHandler by lazy { NotificationIntentHandler(context!!) }

    /**
     * Capacity 0 makes this a rendezvous channel: a send suspends until a receiver takes the
     * value.
     */
    var channel = Channel<Any?>(0)

    /**
     * sendRequest refuses work while this lock is held by any thread.
     */
    val lock = ReentrantLock()

    internal val _imageRepository = ImageRepository()

    /**
     * Categories are registered into the config once, on first read.
     */
    val notificationConfig: NotificationConfig by lazy {
        val config = NotificationConfig()
        categoryRegistrar.registerCategories(config)
        config
    }

    suspend fun sendRequest(request: BaseRequest): Result<Any?> {
        // isLocked is true whichever thread holds the lock, so the request fails at once with code
        // -1 instead of waiting.
        if (lock.isLocked) {
            return Result.failure(HttpError(-1, "Larkspur Requests cannot be made while executing a listener."))
        }
        // Walk the calling frames and refuse requests issued from Application.onCreate()
        val stackTrace = Throwable().stackTrace
        // Frames 0 and 1 are skipped, and at most 20 frames, indexes 2 through 21, are checked.
        var index = 2
        while (index < 22 && index < stackTrace.size) {
            val element = stackTrace[index]
            try {
                val className = element.className
                // Text from the first $ on is cut, so a frame class such as
                // com.example.App$onCreate$1 is looked up as com.example.App.
                val isApplication = Application::class.java
                    .isAssignableFrom(Class.forName(className.split("$").first()))
                val methodName = element.methodName
                // The class-name check catches lambdas and inner classes declared in onCreate,
                // whose generated names contain it.
                if (isApplication && ("onCreate" == methodName || className.contains("onCreate"))) {
                    return Result.failure(
                        HttpError(-1, "Larkspur Device updates cannot be made during Application#onCreate().")
                    )
                }
            } catch (e: ClassNotFoundException) {
                // A class that cannot be loaded ends the scan, and the request goes ahead.
                break
            }
            index++
        }
        // SupervisorJob means one failing request does not cancel the scope for later ones. The
        // request waits its turn on the channel, so requests run one at a time, in order.
        @Suppress("UNCHECKED_CAST")
        return withContext(scope.coroutineContext) {
            // withContext suspends the caller until the request block returns under the IO scope's
            // context.
            AwaitSendLambda(this@SdkManager, request)() as Result<Any?>
        }
    }

    fun getDeviceDao() = database.value.deviceDao()

    companion object {
        @JvmField
        var sharedInstance: SdkManager? = null

        // Reading returns sharedInstance directly, while writing is synchronized on the companion,
        // as create is.
        var instance: SdkManager?
            @JvmName("instanceOrNull") get() = sharedInstance
            @Synchronized @JvmName("setInstanceOrNull") set(value) {
                sharedInstance = value
            }

        /** The shared manager, made on first use. */
        @JvmStatic
        @Synchronized
        fun create(): SdkManager = sharedInstance ?: SdkManager().also { sharedInstance = it }

        // These three accessors all return create(), so each one makes the shared instance on its
        // first call.
        @JvmStatic
        fun getInstance() = create()

        @JvmStatic
        fun getSharedInstance() = create()

        @JvmStatic
        fun sharedInstance() = create()
    }
}
