/*
 * Launches one coroutine that runs a request through RunTaskCoroutine and passes its outcome to
 * optional success and error callbacks. The returned Job lets the caller cancel the run.
 * JvmOverloads gives Java callers forms that omit the trailing defaulted parameters.
 */
package androidx.media3.common

import com.belmefen.sdk.internal.device.BaseRequest
import com.belmefen.sdk.internal.tasks.ErrorCallback
import com.belmefen.sdk.internal.tasks.RunTaskCoroutine
import com.belmefen.sdk.internal.tasks.SuspendCallback
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The messaging SDK's own helpers under this name (media3 is not on the class path): the launch
 * of a request with its callbacks.
 */
internal object Rating {
    /** Runs [request] once in [scope] under the coroutine [name]; [mask] is the caller's defaults mask. */
    @JvmStatic
    @JvmOverloads
    fun a(
        scope: CoroutineScope,
        name: String,
        request: BaseRequest,
        onSuccess: SuspendCallback<*>? = null,
        onError: ErrorCallback? = null,
        @Suppress("UNUSED_PARAMETER") mask: Int = 0,
    ): Job = scope.launch(CoroutineName(name)) {
        // The star-projected callback is cast to accept Any? so it fits RunTaskCoroutine's
        // parameter type. The cast is unchecked because of type erasure.
        @Suppress("UNCHECKED_CAST")
        RunTaskCoroutine(request, 0, onSuccess as SuspendCallback<Any?>?, onError).run()
    }
}
