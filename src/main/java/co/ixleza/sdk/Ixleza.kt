/*
 * Public entry point of the analytics SDK. It is a lazily created singleton whose tracking methods
 * validate their arguments and hand events to a shared Postman, while static configuration lives
 * in the companion. initialize must run first: it builds the dependency container, starts the
 * Postman on three single-thread executors, replays events queued before then, and connects the
 * website ID, whose callback starts or stops collection. Until a Postman exists, events go to a
 * pending list capped at ten entries. Most tracking calls return early when isTrackingAllowed
 * reports the website session as neither active nor pending.
 */
package co.ixleza.sdk

import android.app.Application
import android.content.Context
import co.ixleza.sdk.WdkLogger.LogWriter
import co.ixleza.sdk.di.DiContainer
import co.ixleza.sdk.models.AnalyticsEvent2
import co.ixleza.sdk.models.AnalyticsEvent2.AddToCart
import co.ixleza.sdk.models.AnalyticsEvent2.Conversion
import co.ixleza.sdk.models.AnalyticsEvent2.EmptyCart
import co.ixleza.sdk.models.AnalyticsEvent2.LoggedOut
import co.ixleza.sdk.models.AnalyticsEvent2.PageView
import co.ixleza.sdk.models.AnalyticsEvent2.SelectSku
import co.ixleza.sdk.models.AnalyticsEvent2.UserLogin
import co.ixleza.sdk.models.AnalyticsEvent2.ViewCategory
import co.ixleza.sdk.models.AnalyticsEvent2.ViewItem
import co.ixleza.sdk.models.AnalyticsEvent2.ViewSearch
import co.ixleza.sdk.other.log.LogLevel
import co.ixleza.sdk.postman.Postman
import co.ixleza.sdk.postman.info.PostmanInfo
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Ixleza protected constructor() {

    /**
     * Holds events tracked before a Postman exists. It is capped at ten by dropping the oldest
     * entry, and startPostman hands it over and empties it.
     */
    protected val pendingEvents = ArrayList<AnalyticsEvent2>()

    companion object {
        private var instance: Ixleza? = null

        @JvmStatic
        fun getInstance(): Ixleza {
            // Creates the instance on the first call and returns that same object afterwards.
            return instance ?: Ixleza().also { instance = it }
        }

        @Volatile
        protected var injector: DiContainer? = null

        @Volatile
        internal var postman: Postman? = null

        @Volatile
        protected var eventFilter: DataTransformer? = null

        @Volatile
        protected var initialized: Boolean = false

        @Volatile
        protected var trackingEnabled: Boolean = false

        // Each executor has a single thread, so its tasks run one at a time in submission order;
        // sending, notifying and persisting each get their own.
        internal val sendExecutor : ExecutorService =
          Executors.newSingleThreadExecutor()

        internal val notifyExecutor : ExecutorService =
          Executors.newSingleThreadExecutor()

        internal val persistExecutor : ExecutorService =
          Executors.newSingleThreadExecutor()

        // Requires initSdk to have set injector, which is dereferenced with !!. It stores the
        // container's filter so the connect callback in initialize can pass modifications to it,
        // then replays the queued events and clears the list so they are not replayed again.
        private fun startPostman(events: ArrayList<AnalyticsEvent2>) {
            val container = injector!!
            val filter = container.eventFilter()
            eventFilter = filter
            val newPostman = Postman(container, sendExecutor, filter, notifyExecutor, persistExecutor)
            postman = newPostman
            newPostman.processPrecontextEvents(events)
            events.clear()
        }

        @JvmStatic
        fun setIsAAIDTrackingEnabled(isEnabled: Boolean) {
            // Returns silently while the website session is known to be neither active nor
            // pending.
            if (!isTrackingAllowed()) return
            val container = injector
            if (container != null) {
                container.advertisingIdTracker().setEnabled(isEnabled)
            } else {
                LogWriter.logError(
                        "You must call Ixleza.initialize() function first.",
                        LogLevel.DEBUG
                )
            }
        }

        @JvmStatic
        fun setIsContextInfoTrackingEnabled(isEnabled: Boolean) {
            // Does nothing before initialization, because both the container and a postman info
            // object are needed; the cast throws ClassCastException if that object is not a
            // PostmanInfo.
            val postmanInfo = getPostmanInfo()
            if (injector != null && postmanInfo != null) {
                // Also kept in trackingEnabled, which the connect callback in initialize applies
                // again after each connection.
                trackingEnabled = isEnabled
                (postmanInfo as PostmanInfo).setTrackingEnabled(isEnabled)
            }
        }

        @JvmStatic
        fun setIsLocationTrackingEnabled(isEnabled: Boolean) {
            if (!isTrackingAllowed()) return
            val container = injector
            if (container != null) {
                container.locationTracker().setDebug(isEnabled)
            } else {
                LogWriter.logError(
                        "You must call Ixleza.initialize() function first.",
                        LogLevel.DEBUG
                )
            }
        }

        @JvmStatic
        fun trackTextOptIn(phoneNumber: String?, source: String?) {
            if (!isTrackingAllowed()) return
            // Before initialization postman is null, so the opt-in is dropped rather than queued.
            postman?.trackTextOptIn(phoneNumber, source)
        }

        @JvmStatic
        fun setLogLevel(logLevel: LogLevel) {
            // Only changes which messages LogWriter prints to the console; buffered log entries
            // are recorded at every level.
            WdkLogger.setLogLevel(logLevel)
        }

        @JvmStatic
        private fun initSdk(context: Context) {
            // A second call finds an existing container, creates nothing and only logs.
            if (injector == null) {
                // Locks on the DiContainer class, while initialize already holds the Ixleza class
                // lock around this call.
                synchronized(DiContainer::class.java) {
                    val container = DiContainer(context)
                    injector = container
                    val appContext = context.applicationContext
                    // Lifecycle callbacks are registered only when the application context is an
                    // Application; otherwise the container is still created, just without them.
                    if (appContext is Application) {
                        appContext.registerActivityLifecycleCallbacks(container.lifecycleCallbacks())
                    }
                }
            } else {
                LogWriter.logError(
                        "You must call Ixleza.initialize() function first.",
                        LogLevel.DEBUG
                )
            }
        }

        // logWarn with a null level only writes to the buffer, so printMessage is what shows the
        // text on the console, as an error, unless the log level is NONE.
        protected fun logNotTracked(eventName: String) {
            val logMessage = String.format(
                "Unfortunately, event \"%s\" hasn't been tracked " +
                        "since you have provided a nullable parameter or a not valid one.",
                eventName
            )
            LogWriter.logWarn(logMessage, null)
            LogWriter.printMessage(logMessage, true)
        }

        // Also true before initialization, so that events can be queued until then
        protected fun isTrackingAllowed(): Boolean {
           // Once a container exists, tracking is allowed only while the website session is active
           // or pending, and a missing website manager also allows it.
           injector?.let { container ->
               val websiteManager = container.websiteManager()
               return if (null != websiteManager)
                   websiteManager.getSession().isActive() || websiteManager.getSession().isPending()
               else
                   true
           } ?: return true
        }

        // Fails on any null value and on any value whose toString is empty. For example,
        // allPresent("a", "") is false, while 0 and an empty list count as present because their
        // text is "0" and "[]".
        private fun allPresent(vararg values: Any?): Boolean =
                values.none {  value ->
                    value == null || value.toString().isEmpty()
                }

        // Returns null before initialization; the batch size falls back to 30 while no Postman
        // exists.
        protected fun getPostmanInfo(): ObserverV2? =
                injector?.postmanInfo(postman?.getBatchSize() ?: 30)
    }


    fun initialize(
        context: Context,
        webSiteId: Long,
        staging: Boolean
    ) {
        // A zero or negative ID prints a message and leaves the SDK untouched; for example,
        // webSiteId = 0 returns before staging is even set.
        val verifiedWebSiteId = webSiteId.takeIf { it > 0L }?.let { WebsiteId(it) } ?: run {
            LogWriter.printMessage("Website ID is wrong. It should be a positive non-zero value.",true)
            return
        }
        // Set on every valid call, including calls made after the SDK is already initialized.
        ApiEnvironment.setStaging(staging)
        // Reset on each call. The connect callback applies whatever value this holds when it runs,
        // so a setIsContextInfoTrackingEnabled call that lands before the callback decides the
        // result.
        trackingEnabled = false
        // Setup runs only on the first successful call; later calls go straight to reconnecting
        // the website ID.
        if (!initialized) {
            synchronized(Ixleza::class.java) {
                // Order matters: initSdk creates the container that the next lines dereference
                // with !!, and startPostman replays the queued events before initialized is set.
                initSdk(context)
                injector!!.advertisingIdTracker().init(context)
                startPostman(pendingEvents)
                injector!!.locationTracker().initialize(context)
                initialized = true
            }
        }
        // The callback writes the website ID and the tracking flag onto the postman info before
        // acting on the status, and its casts throw if that object is not a PostmanInfo.
        injector?.let { container ->
            container.websiteManager().connect(verifiedWebSiteId) { status, modifications ->
                (getPostmanInfo() as PostmanInfo).sessionId = verifiedWebSiteId
                (getPostmanInfo() as PostmanInfo).setTrackingEnabled(trackingEnabled)
                // An active session starts collection, saves events gathered before verification,
                // schedules the timer and passes the server's modifications to the filter. An
                // unverified or inactive session stops collection, and any other status changes
                // nothing more.
                if (status == SessionConfig.Active) {
                    postman?.let {
                        it.startCollecting()
                        it.savePreverifiedEvents()
                        it.scheduleTimer()
                    }
                    eventFilter?.applyFilter(modifications)
                } else if (status == SessionConfig.Unverified || status == SessionConfig.Inactive) {
                    postman?.stopCollecting()
                    LogWriter.printMessage("Website ID isn't verified or activated.", true)
                }
            }
        }
    }

    fun trackAddToCart(sku: String) {
        if (!isTrackingAllowed()) return
        if (!allPresent(sku)) {
            logNotTracked("AddToCart")
            return
        }
        dispatchEvent(AddToCart(sku))
    }

    fun trackEmptyCart() {
        if (!isTrackingAllowed()) return
        dispatchEvent(EmptyCart)
    }

    /**
     * Always records the login with the EMAIL method and the hashed flag false, whatever id is
     * passed.
     */
    fun trackExistingLoggedIn(id: String, phone: String?) {
        if (!isTrackingAllowed()) return
        if (!allPresent(id)) {
            logNotTracked("Existing LoggedIn")
            return
        }
        dispatchEvent(UserLogin(id, LoginMethod.EMAIL, false, false, phone))
    }

    /**
     * Delegates with isHashed true, so it produces the same event as trackHashedLoggedIn.
     */
    fun trackHashedExistingLoggedIn(id: String, loginMethod: LoginMethod, phone: String?) {
        trackLoggedIn(id, loginMethod, true, phone)
    }

    fun trackHashedLoggedIn(
        id: String,
        loginMethod: LoginMethod,
        phone: String?
    ) {
        trackLoggedIn(id, loginMethod, true, phone)
    }

    fun trackLoggedIn(id: String, loginMethod: LoginMethod, phone: String?) =
            this.trackLoggedIn(id, loginMethod, false, phone)


    private fun trackLoggedIn(
            id: String,
            loginMethod: LoginMethod,
            isHashed: Boolean,
            phone: String?
    ) {
        if (!isTrackingAllowed()) return
        // An empty id is rejected as well as a missing one, since allPresent checks the text too.
        if (!allPresent(id, loginMethod)) {
            logNotTracked("LoggedIn")
            return
        }
        dispatchEvent(UserLogin(id, loginMethod, isHashed, false, phone))
    }

    fun trackLoggedOut() {
        if (!isTrackingAllowed()) return
        dispatchEvent(LoggedOut)
    }

    /**
     * Validates the whole order before sending anything. Products must form a non-empty list with
     * price, id, quantity and sku present, and price and quantity not negative. The customer needs
     * an email and a phone. The invoice needs amount, currency, shipping and tax, none negative,
     * and a discount that is absent or not negative. Goal and orderId must be present.
     */
    fun trackPurchase(order: Order) {
        if (!isTrackingAllowed()) return
        // allPresent alone accepts an empty list because its text is "[]", so isNotEmpty is
        // checked separately.
        val productsPresent = allPresent(order.products) && order.products.isNotEmpty()
        val productsPresentAuxiliary = if (productsPresent) order.products.all {
            allPresent(
                    it.price,
                    it.productId,
                    it.quantity,
                    it.skuId
            )
        } else false
        // Runs only when the presence checks passed; for example, a product with quantity -1 fails
        // here and the purchase is not tracked.
        val productsPresentAuxiliary2 = if (productsPresentAuxiliary) order.products.all {
            it.price >= 0 && it.quantity >= 0
        } else false
        val finalProductVerification = productsPresentAuxiliary &&
                productsPresentAuxiliary2
        // A null or empty email or phone fails this check and blocks the purchase.
        val customerPresent = allPresent(order.customer) &&
                allPresent(order.customer.email, order.customer.phone)
        val invoicePresent = allPresent(order.invoice) &&
                allPresent(
                        order.invoice.amount,
                        order.invoice.currency,
                        order.invoice.shipping,
                        order.invoice.tax
                ) && (order.invoice.totalDiscount == null ||
                (order.invoice.totalDiscount ?: 0.0) >= 0) &&
                order.invoice.shipping >= 0 &&
                order.invoice.tax >= 0 &&
                order.invoice.amount >= 0
        val goalAndOrderIdPresent = allPresent(order.goal, order.orderId)
        if (
            !customerPresent ||
            !invoicePresent ||
            !finalProductVerification ||
            !goalAndOrderIdPresent
        ) {
            logNotTracked("Purchase")
            return
        }
        val conversionEvent = Conversion(order)
        // Each purchase also produces a login event for the customer, keyed by email and always
        // using the EMAIL method.
        val userEvent = order.customer.let {
            UserLogin(it.email, LoginMethod.EMAIL, it.isHashed, true, it.phone)
        }
        postman?.let {
            LogWriter.logInfo("Log \"" + userEvent.eventName + "\" from user", null)
            // Both events go in a single call, the login event first.
            postman?.trackTransaction(userEvent, conversionEvent)
        } ?: run {
            // Before initialization both events are queued, with the cap check before each add, so
            // the list never exceeds ten. For example, with nine events pending, the user event
            // makes ten and the conversion then evicts the oldest.
            with(pendingEvents) {
                if (size > 9) removeAt(0)
                add(userEvent)
                if (size > 9) removeAt(0)
                add(conversionEvent)
            }
            LogWriter.logError(
                    "You must call Ixleza.initialize() function first.",
                    LogLevel.DEBUG
            )
        }
    }

    fun trackScreenView(screen: URL, screenType: ScreenType) {
        if (!isTrackingAllowed()) return
        if (!allPresent(screen)) {
            logNotTracked("ScreenView")
            return
        }
        // The when is an expression without an else branch, so every ScreenType must have a name
        // mapped here.
        dispatchEvent(PageView(
                screen.toString(),
                when (screenType) {
                    ScreenType.HOME -> "home"
                    ScreenType.PRODUCT -> "product"
                    ScreenType.CATEGORY -> "category"
                    ScreenType.SEARCH -> "search"
                    ScreenType.CART -> "cart"
                    ScreenType.ARTICLE -> "article"
                    ScreenType.GALLERY -> "gallery"
                    ScreenType.CHECKOUT -> "checkout"
                }
        ))
    }

    fun trackSelectSku(sku: String, url: String) {
        if (!isTrackingAllowed()) return
        if (!allPresent(sku, url)) {
            logNotTracked("SelectSku")
            return
        }
        dispatchEvent(SelectSku(sku, url))
    }

    fun trackViewCategory(category: ProductCategory) {
        if (!isTrackingAllowed()) return
        // Emptiness is tested separately because an empty itemIds list still passes allPresent.
        if (!allPresent(category.title, category.url, category.itemIds) || category.itemIds.isEmpty()
            || !allPresent(category.itemIds)) {
            logNotTracked("ViewCategory")
            return
        }
        dispatchEvent(ViewCategory(category))
    }

    fun trackViewItem(product: String, category: String) {
        if (!isTrackingAllowed()) return
        if (!allPresent(product, category)) {
            logNotTracked("ViewItem")
            return
        }
        dispatchEvent(ViewItem(product, category))
    }

    fun trackViewSearch(category: ProductCategory) {
        if (!isTrackingAllowed()) return
        // Uses the same acceptance rules as trackViewCategory.
        if (!allPresent(category.title, category.url, category.itemIds) || category.itemIds.isEmpty()
            || !allPresent(category.itemIds)) {
            logNotTracked("ViewSearch")
            return
        }
        dispatchEvent(ViewSearch(category))
    }

    /**
     * Hands the event to the Postman when one exists; otherwise queues it for startPostman to
     * replay. Once ten events are pending, the oldest is dropped, so an eleventh event evicts the
     * first.
     */
    private fun dispatchEvent(event: AnalyticsEvent2) {
        postman?.let {
            LogWriter.logInfo("Log \"" + event.eventName + "\" from user", null)
            postman?.validateEvent(event)
        }  ?: run {
            with(pendingEvents) {
                if (size > 9) {
                    removeAt(0)
                }
                add(event)
            }
            // Logged at DEBUG, so it reaches the console only when the log level is DEBUG, though
            // it is buffered either way.
            LogWriter.logError(
                    "You must call Ixleza.initialize() function first.",
                    LogLevel.DEBUG
            )
        }
    }
}
