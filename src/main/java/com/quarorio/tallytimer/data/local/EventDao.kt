/*
 * Room data access for events and their reminders: suspend functions for writes and one-shot
 * reads, and Flow queries that emit again whenever the underlying tables change. Both upserts
 * insert with IGNORE first and fall back to an update when the insert reports a conflict. Relation
 * queries run as transactions so that an event and its reminders are read consistently. Deleting
 * an event and deleting its reminders are separate calls.
 */
package com.quarorio.tallytimer.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface EventDao {
    /**
     * On a conflict, IGNORE makes the insert return -1 instead of a row id, and upsertEvent
     * depends on that value.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertEvent(eventEntity: EventEntity): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateEvent(eventEntity: EventEntity): Int

    /**
     * With uid 0 Room generates a new id and the insert succeeds. With an existing uid such as 5
     * the insert returns -1, and row 5 is updated. Both steps run as one transaction.
     */
    @Transaction
    suspend fun upsertEvent(eventEntity: EventEntity) {
        val id = insertEvent(eventEntity)
        if (id == -1L) {
            updateEvent(eventEntity)
        }
    }

    @Transaction
    @Query("SELECT * FROM events_table WHERE uid = :eventId")
    suspend fun getEventById(eventId: Int): EventWithReminders

    @Transaction
    @Query("SELECT * FROM events_table WHERE uid = :eventId")
    fun getEventFlowById(eventId: Int): Flow<EventWithReminders>

    /**
     * date is a String column, so rows are sorted by text order, which is chronological only if
     * the stored format sorts that way.
     */
    @Transaction
    @Query("SELECT * FROM events_table ORDER BY date ASC")
    fun getAllEventsWithRemindersFlow(): Flow<List<EventWithReminders>>

    @Transaction
    @Query("SELECT * FROM events_table WHERE isFavorite = :isFavorite ORDER BY date ASC")
    fun getFavoriteEventsWithRemindersFlow(isFavorite: Boolean): Flow<List<EventWithReminders>>

    @Query("DELETE FROM events_table WHERE uid = :id")
    suspend fun deleteEventById(id: Int)

    @Query("DELETE FROM events_table")
    suspend fun deleteAllEvents()

    @Transaction
    @Query("SELECT * FROM events_table WHERE widgetId = :widgetId LIMIT 1")
    fun getEventFlowByWidgetId(widgetId: Int): Flow<EventWithReminders?>

    @Transaction
    @Query("SELECT * FROM events_table WHERE date > :currentDateTime ORDER BY date ASC LIMIT 1")
    fun getMostRecentEventFlow(currentDateTime: String): Flow<EventWithReminders?>

    /**
     * Nullable counterpart of getEventById, returning null when no row has this uid.
     */
    @Transaction
    @Query("SELECT * FROM events_table WHERE uid = :eventId")
    suspend fun getEventWithReminders(eventId: Int): EventWithReminders?

    // Reminder operations
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertReminder(reminderEntity: ReminderEntity): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateReminder(reminderEntity: ReminderEntity): Int

    @Transaction
    suspend fun upsertReminders(reminders: List<ReminderEntity>) {
        reminders.forEach { reminder ->
            val id = insertReminder(reminder)
            if (id == -1L) {
                updateReminder(reminder)
            }
        }
    }

    @Query("DELETE FROM reminders_table WHERE id = :uid")
    suspend fun deleteReminderById(uid: Int)

    @Query("DELETE FROM reminders_table WHERE eventId = :eventId")
    suspend fun deleteRemindersByEventId(eventId: Int)

    @Query("DELETE FROM reminders_table")
    suspend fun deleteAllReminders()
}
