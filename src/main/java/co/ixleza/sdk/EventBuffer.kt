/*
 * Keeps the most recent events in memory: at most ten ordinary events in arrival order, plus the
 * latest event named "user". The user event is held apart so the others never push it out.
 * getEvents returns a snapshot with that user event appended last, and clear empties both.
 */
package co.ixleza.sdk

import co.ixleza.sdk.di.DiContainer
import co.ixleza.sdk.models.AnalyticsEvent2

internal class EventBuffer(diContainer: DiContainer) : EventStore {

    companion object {
        var instance : EventBuffer? = null
    }

    private val events = arrayListOf<AnalyticsEvent2>()
    private var userEvent: AnalyticsEvent2? = null

    override fun store(event: AnalyticsEvent2) {
        if (event.eventName == "user") {
            userEvent = event
        } else {
            with(events) {
                if (size > 9) removeAt(0)
                add(event)
            }
        }
    }

    override fun getEvents(): List<AnalyticsEvent2> =
        events.toList().let {
            userEvent?.let { event ->
                it.plus(listOf(event))
            } ?: it
        }

    override fun clear() {
        events.clear()
        userEvent = null
    }


}
