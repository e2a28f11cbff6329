/*
 * Room relation pairing an event row with every reminder whose eventId equals its uid.
 */
package com.quarorio.tallytimer.data.local

import androidx.room.Embedded
import androidx.room.Relation

data class EventWithReminders(
    @Embedded val event: EventEntity,
    @Relation(
        parentColumn = "uid",
        entityColumn = "eventId"
    )
    val reminders: List<ReminderEntity>
)
