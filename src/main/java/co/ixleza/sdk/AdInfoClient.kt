/*
 * Talks to a bound binder through raw Parcel transactions. Each call writes the interface token
 * and any arguments, then sends a transaction code. Any remote exception is rethrown before the
 * reply is read.
 */
package co.ixleza.sdk

import android.os.IBinder
import android.os.Parcel

/**
 * Reads the advertising id and the limit-ad-tracking flag from the bound ads-identifier service.
 */
internal class AdInfoClient(private val binder: IBinder) {

    fun getAdvertisingId(): String? = transact(1) { readString() }

    /**
     * Transaction 2 writes the int 1 before sending. Any nonzero reply int reads as true.
     */
    fun isLimitAdTrackingEnabled(): Boolean = transact(2, { writeInt(1) }) { readInt() != 0 }

    private fun <T> transact(code: Int, write: Parcel.() -> Unit = {}, read: Parcel.() -> T): T {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
            data.write()
            binder.transact(code, data, reply, 0)
            reply.readException()
            return reply.read()
        } finally {
            reply.recycle()
            data.recycle()
        }
    }
}
