/*
 * Converts each emitted list of joined event-and-reminder rows into Event models and re-emits the
 * result downstream wrapped in Resource.Success.
 */
package com.quarorio.tallytimer.data.repository

import com.quarorio.tallytimer.common.utility.Resource
import com.quarorio.tallytimer.data.local.EventWithReminders
import com.quarorio.tallytimer.data.local.toEvent
import com.quarorio.tallytimer.data.model.Event
import kotlinx.coroutines.flow.FlowCollector

internal class AllEventsWithRemindersCollector(
    private val collector: FlowCollector<Resource.Success<List<Event>>>,
) : FlowCollector<List<EventWithReminders>> {
    override suspend fun emit(eventRemindersList: List<EventWithReminders>) {
        // Each row becomes one Event whose reminders list is replaced by the converted child rows;
        // an empty input list still emits Success with an empty list.
        val eventsList = eventRemindersList.map { eventWithReminders ->
            eventWithReminders.event.toEvent().copy(
                reminders = eventWithReminders.reminders.map { it.toReminder() },
            )
        }

        collector.emit(Resource.Success(data = eventsList))
    }
}
