/*
 * A bound service whose binder hands back the service instance itself, so a client in the same
 * process calls its methods directly. The client sets resultListener. Subclasses implement the two
 * request methods and answer through sendResult. Coroutines launched in this scope run on the main
 * thread.
 */
package com.adyen.checkout.dropin.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.adyen.checkout.components.ActionComponentData
import com.adyen.checkout.components.PaymentComponentState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * The service that the drop-in screen binds: it hands the payments and details calls to the
 * subclass and passes each result the subclass sends back to whoever bound it.
 */
abstract class DropInService : Service(), CoroutineScope {

    /**
     * With SupervisorJob, one failing child coroutine does not cancel its siblings or the scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /** Set by the screen that binds the service; receives every result sent. */
    var resultListener: ((DropInServiceResult) -> Unit)? = null

    inner class DropInBinder : Binder() {
        fun getService(): DropInService = this@DropInService
    }

    override fun onBind(intent: Intent?): IBinder = DropInBinder()

    override fun onDestroy() {
        // Cancelling before super.onDestroy stops any subclass coroutines still running when the
        // service goes away.
        cancel()
        super.onDestroy()
    }

    abstract fun onPaymentsCallRequested(paymentComponentState: PaymentComponentState<*>, paymentComponentJson: JSONObject)

    abstract fun onDetailsCallRequested(actionComponentData: ActionComponentData, actionComponentJson: JSONObject)

    protected fun sendResult(result: DropInServiceResult) {
        // When no listener is set, the result is dropped without notice.
        resultListener?.invoke(result)
    }
}
