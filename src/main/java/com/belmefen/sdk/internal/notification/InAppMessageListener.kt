package com.belmefen.sdk.internal.notification

import com.belmefen.sdk.internal.tasks.SuspendCallback
import com.belmefen.sdk.model.Message

object InAppMessageListener : SuspendCallback<Any?> { //Cache and emit messages as we load them

    override suspend fun invoke(value: Any?) {
        (value as Message?)?.let {
            MessageCache.cacheMessage(it)
            // tryEmit does not suspend; if the flow cannot take the id it is dropped, though the
            // message stays cached.
            SdkManager.sharedInstance().eventCollector?.messageFlow?.tryEmit(it.id) //emits the message.
        }
    }

}
