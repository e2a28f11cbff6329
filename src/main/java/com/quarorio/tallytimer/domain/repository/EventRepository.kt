/*
 * Declares the storage contract for events and their reminders. Suspend calls handle single
 * writes, reads and deletes, and each wraps its outcome in Resource. Flow-returning reads let
 * callers observe one event, the most recent one, one tied to a widget, or the event list.
 */
package com.quarorio.tallytimer.domain.repository

import com.quarorio.tallytimer.common.utility.Resource
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.data.model.Reminder
import kotlinx.coroutines.flow.Flow

interface EventRepository {
    // upsert = update or insert
    suspend fun upsertEvent(event: Event): Resource<Boolean>

    suspend fun upsertReminders(reminders: List<Reminder>): Resource<Boolean>

    /**
     * Both suspend and Flow-returning, so callers need a coroutine just to obtain the stream.
     */
    suspend fun getAllEventsWithReminders(isFavorite: Boolean): Flow<Resource<List<Event>>>

    suspend fun getEventWithReminders(eventId: Int): Resource<Event>

    fun getEventFlowById(eventId: Int): Flow<Resource<Event>>

    fun getMostRecentEventFlow(): Flow<Resource<Event>>

    fun getEventFlowByWidgetId(widgetId: Int): Flow<Resource<Event>>

    suspend fun getRemindersByEventId(eventId: Int): Resource<List<Reminder>>

    suspend fun deleteRemindersByEventId(eventId: Int): Resource<Boolean>

    suspend fun deleteEventById(eventId: Int): Resource<Boolean>

    suspend fun deleteAllEvents(): Resource<Boolean>

    suspend fun deleteAllReminders(): Resource<Boolean>
}
