/*
 * Keys app state events by their runtime class, giving null for a null event.
 */
package com.instabug.apm.appStateDispacher

import com.instabug.library.core.eventbus.AppStateEvent
import kotlin.reflect.KClass

internal object AppStateEventKeySelector : (AppStateEvent?) -> KClass<*>? {
    override fun invoke(event: AppStateEvent?): KClass<*>? = event?.let { it::class }
}
