/*
 * Maps one reminder to a Room row in reminders_table, whose uid key is stored as column id and
 * generated by Room when left at 0.
 */
package com.quarorio.tallytimer.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.quarorio.tallytimer.data.model.Reminder

@Entity(tableName = "reminders_table")
data class ReminderEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val uid: Int = 0,
    val eventId: Int,
    val title: String,
    val date: String,
    val time: String,
    val workId: String? = null
) {
    fun toReminder(): Reminder {
        // Arguments are positional: time goes before date, the reverse of this entity's field
        // order.
        return Reminder(uid, title, time, date, eventId, workId)
    }
}
