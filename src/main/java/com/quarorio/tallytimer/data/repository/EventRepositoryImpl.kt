/*
 * Serves events and their reminders from EventDao, turning stored rows into Event models with
 * their reminders attached, and keeps scheduled notifications in step with reminder rows.
 * Single-event flows read the DAO once and emit Success or an "Event not found" Error, with
 * exceptions passed to per-flow catch handlers. Write and one-shot methods return a Resource and
 * turn any exception into an Error carrying its message. upsertEvent and the delete methods call
 * the Context notification helpers alongside the DAO writes. They store each returned workId on
 * its reminder row so later updates and cancels can find the scheduled work.
 */
package com.quarorio.tallytimer.data.repository

import android.content.Context
import android.util.Log
import com.quarorio.tallytimer.common.utility.Resource
import com.quarorio.tallytimer.common.utility.cancelNotification
import com.quarorio.tallytimer.common.utility.scheduleNotification
import com.quarorio.tallytimer.common.utility.updateNotification
import com.quarorio.tallytimer.data.local.EventDao
import com.quarorio.tallytimer.data.local.toEvent
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.data.model.Reminder
import com.quarorio.tallytimer.data.model.toEventEntity
import com.quarorio.tallytimer.domain.repository.EventRepository
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import org.koin.core.component.KoinComponent

private const val TAG = "EventRepositoryImpl"

class EventRepositoryImpl(
    internal val eventDao: EventDao,
    private val context: Context
) : EventRepository, KoinComponent {
    /**
     * The flow body comes from AllEventsWithRemindersEmitter, given the favorite filter and this
     * repository, and exceptions it throws go to AllEventsErrorHandler through catch.
     */
    override suspend fun getAllEventsWithReminders(isFavorite : Boolean): Flow<Resource.Success<List<Event>>> {
        return flow(AllEventsWithRemindersEmitter(isFavorite, this))
            .catch(AllEventsErrorHandler())
    }

    override fun getEventFlowById(eventId: Int): Flow<Resource<Event>> {
        return flow<Resource<Event>> {
            // Only the first value of the DAO flow is read, so the returned flow emits once and
            // completes; later changes to this event are not delivered.
            val eventWithReminders = eventDao.getEventFlowById(eventId).firstOrNull()
            if (eventWithReminders != null) {
                val event = eventWithReminders.event.toEvent()
                val reminders = eventWithReminders.reminders.map { it.toReminder() }
                emit(Resource.Success(event.copy(reminders = reminders)))
            } else {
                emit(Resource.Error("Event not found"))
            }
        }.catch(EventByIdErrorHandler())
    }

    override fun getEventFlowByWidgetId(widgetId: Int): Flow<Resource<Event>> {
        return flow<Resource<Event>> {
            // Same single lookup as getEventFlowById, keyed on widgetId instead of the event id.
            val eventWithReminders = eventDao.getEventFlowByWidgetId(widgetId).firstOrNull()
            if (eventWithReminders != null) {
                val event = eventWithReminders.event.toEvent()
                val reminders = eventWithReminders.reminders.map { it.toReminder() }
                emit(Resource.Success(event.copy(reminders = reminders)))
            } else {
                emit(Resource.Error("Event not found"))
            }
        }.catch(EventByWidgetIdErrorHandler())
    }

    override fun getMostRecentEventFlow(): Flow<Resource<Event>> {
        return flow<Resource<Event>> {
            // The current time is rendered as "yyyy-MM-dd HH:mm" in the default locale, so the DAO
            // query receives minute-precision text; which event counts as most recent is decided
            // by that query.
            val currentDateTime = SimpleDateFormat(
                "yyyy-MM-dd HH:mm",
                Locale.getDefault()
            ).format(System.currentTimeMillis())
            val eventWithReminders = eventDao.getMostRecentEventFlow(currentDateTime).firstOrNull()
            if (eventWithReminders != null) {
                val event = eventWithReminders.event.toEvent()
                val reminders = eventWithReminders.reminders.map { it.toReminder() }
                emit(Resource.Success(event.copy(reminders = reminders)))
            } else {
                emit(Resource.Error("Event not found"))
            }
        }.catch(MostRecentEventErrorHandler())
    }
    /**
     * One-shot variant that does not throw: a missing row and any exception both come back as
     * Resource.Error.
     */
    override suspend fun getEventWithReminders(eventId: Int): Resource<Event> {
        Log.d("EventRepositoryImpl", "getEventWithReminders: $eventId")
        try {
            val eventWithReminders = eventDao.getEventWithReminders(eventId)
            return if (eventWithReminders != null) {
                val event = eventWithReminders.event.toEvent()
                val reminders = eventWithReminders.reminders.map { it.toReminder() }
                Resource.Success(event.copy(reminders = reminders))
            } else {
                Resource.Error("Event not found")
            }
        } catch (e: Exception) {
            return Resource.Error("An error occurred while fetching event with reminders: ${e.message}")
        }
    }

    override suspend fun upsertEvent(event: Event): Resource<Boolean> {
        try {
            val eventEntity = event.toEventEntity()
            val reminderEntity = event.reminders.map { it.toReminderEntity() }

            // The returned row id picks the branch: -1 is taken to mean the event already exists,
            // and any other value is the new event's id.
            val rowId = eventDao.insertEvent(eventEntity)

            if (rowId != -1L) { // New event, insert all reminders and schedule notifications
                // Each notification is scheduled before its reminder is inserted so the returned
                // workId can be stored on the row, and the reminder's eventId is overwritten with
                // rowId.
                reminderEntity.forEach { reminder ->
                    val workId = context.scheduleNotification(rowId.toInt(), "${reminder.date} ${reminder.time}")
                    eventDao.insertReminder(reminder.copy(eventId = rowId.toInt(), workId = workId))
                }
            } else { // Existing event, update event and manage reminders
                eventDao.updateEvent(eventEntity)

                // Fetch existing reminders for the event
                val existingEventWithReminders = eventDao.getEventWithReminders(event.id!!)
                // event.id!! throws when the Event has no id, and the catch turns that into an
                // Error after updateEvent has already run; a missing row gives an empty list, so
                // every incoming reminder is inserted as new.
                val existingReminders = existingEventWithReminders?.reminders ?: emptyList()
                val existingReminderUids = existingReminders.map { it.uid }
                // Compare new and existing reminders by uid
                // Delete reminders that are not present in the new list
                existingReminders.forEach { existingReminder ->
                    if (reminderEntity.none { it.uid == existingReminder.uid }) {
                        // Reminders dropped from the incoming list lose their row and, when they
                        // have a workId, their scheduled work.
                        eventDao.deleteReminderById(existingReminder.uid)
                        existingReminder.workId?.let {
                            context.cancelNotification(it)
                        }
                    }
                }


                // Deleted uids are absent from reminderEntity, so the uid list captured before the
                // deletions only matches kept reminders: these are rescheduled from their old
                // workId, and the others are scheduled fresh, both under the reminder's own
                // eventId.
                reminderEntity.forEach { reminder ->
                    if (reminder.uid in existingReminderUids) {
                        // Update existing reminder and reschedule notification
                        val workId = context.updateNotification(reminder.eventId, existingReminders.first { it.uid == reminder.uid }.workId, "${reminder.date} ${reminder.time}")
                        // The workId returned by updateNotification replaces the stored one so
                        // later cancels target the current work.
                        eventDao.updateReminder(reminder.copy(workId = workId))
                    } else {
                        // Insert new reminder and schedule notification
                        val workId = context.scheduleNotification(reminder.eventId, "${reminder.date} ${reminder.time}")
                        eventDao.insertReminder(reminder.copy(workId = workId))
                    }
                }
            }
            return Resource.Success(true)
        } catch (e: Exception) {
            Log.d("EventRepositoryImpl", "upsertEvent: ${e.localizedMessage}")
            // An exception part-way through leaves earlier DAO writes and scheduled notifications
            // as they are; only the returned Error reports it.
            return Resource.Error("An error occurred while upserting event: ${e.message}")
        }
    }

    override suspend fun deleteEventById(eventId: Int): Resource<Boolean> {
        return try {
            // Cancel all reminders associated with the event
            eventDao.getEventWithReminders(eventId)?.reminders?.forEach { reminder ->
                reminder.workId?.let {
                    // Work is cancelled before the rows are deleted because the workIds are read
                    // from those rows; an unknown eventId skips cancelling but still runs both
                    // deletes.
                    context.cancelNotification(it)
                }
            }

            // Delete the event and its reminders from the database
            eventDao.deleteEventById(eventId)
            eventDao.deleteRemindersByEventId(eventId)

            Resource.Success(true)
        } catch (e: Exception) {
            Resource.Error("An error occurred while deleting event: ${e.message}")
        }
    }

    override suspend fun deleteAllEvents(): Resource<Boolean> {
        return try {
            // Fetch all events and their reminders
            val allEventsWithReminders = eventDao.getAllEventsWithRemindersFlow().first().map { item ->
                val event = item.event.toEvent()
                // Only the first snapshot of the all-events flow is taken, giving every stored
                // event with its reminders' workIds at the moment of the call.
                val reminders = item.reminders.map { it.toReminder() }
                event.copy(
                    reminders = reminders
                )
            }

            // Cancel all reminders associated with each event
            allEventsWithReminders.flatMap { it.reminders }.forEach { reminder ->
                reminder.workId?.let {
                    context.cancelNotification(it)
                }
            }
            // Delete all events and their reminders from the database
            eventDao.deleteAllEvents()
            // Cancelling finishes before either delete, so an exception while cancelling returns
            // Error with all rows still in place.
            eventDao.deleteAllReminders()

            Resource.Success(true)
        } catch (e: Exception) {
            Resource.Error("An error occurred while deleting all events: ${e.message}")
        }
    }

    override suspend fun getRemindersByEventId(eventId: Int): Resource<List<Reminder>> {
        return try {
            // An unknown event yields Success with an empty list, not Error as in
            // getEventWithReminders.
            val reminders = eventDao.getEventWithReminders(eventId)?.reminders?.map { it.toReminder() } ?: emptyList()
            Resource.Success(reminders)
        } catch (e: Exception) {
            Resource.Error("An error occurred while fetching reminders: ${e.message}")
        }
    }

    override suspend fun upsertReminders(reminders: List<Reminder>): Resource<Boolean> {
        return try {
            val reminderEntities = reminders.map { it.toReminderEntity() }
            // Each reminder is inserted, and a -1 result is taken as an existing row and updated
            // instead; no notification is scheduled here, so each row keeps the workId its
            // Reminder carried.
            reminderEntities.forEach { reminder ->
                val rowId = eventDao.insertReminder(reminder)
                if (rowId == -1L) { // If the reminder already exists, update it
                    eventDao.updateReminder(reminder)
                }
            }
            Resource.Success(true)
        } catch (e: Exception) {
            Resource.Error("An error occurred while upserting reminders: ${e.message}")
        }
    }

    override suspend fun deleteRemindersByEventId(eventId: Int): Resource<Boolean> {
        return try {
            // Removes reminder rows only; unlike deleteEventById, their scheduled work is not
            // cancelled first.
            eventDao.deleteRemindersByEventId(eventId)
            Resource.Success(true)
        } catch (e: Exception) {
            Resource.Error("An error occurred while deleting reminders by event ID: ${e.message}")
        }
    }

    override suspend fun deleteAllReminders(): Resource<Boolean> {
        return try {
            eventDao.deleteAllReminders()
            Resource.Success(true)
        } catch (e: Exception) {
            Resource.Error("An error occurred while deleting all reminders: ${e.message}")
        }
    }

}
