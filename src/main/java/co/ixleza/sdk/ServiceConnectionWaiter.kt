/*
 * Turns an asynchronous service bind into a blocking wait. The connection callback puts the binder
 * into a one-slot queue, and waitForBinder takes it, blocking until it arrives. waitForBinder may
 * run once, and a second call fails its check.
 */
package co.ixleza.sdk

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import co.ixleza.sdk.WdkLogger.LogWriter
import java.util.concurrent.LinkedBlockingQueue

internal class ServiceConnectionWaiter : ServiceConnection {
    private val binderQueue =
        LinkedBlockingQueue<IBinder>(1)
    private var connected =
        false

    @Throws(InterruptedException::class)
    fun waitForBinder(): IBinder {
        check(!connected)
        connected =
            true
        return binderQueue.take()
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        try {
            // put blocks while the slot is full, as happens after a second connection with no take
            // in between.
            binderQueue.put(service)
        } catch (e: InterruptedException) {
            val message = e.localizedMessage
            if (null != message) {
                LogWriter.logError(message, null)
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // nothing
    }
}
