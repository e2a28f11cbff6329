/*
 * Keeps a reminder's date and time as text, converts it to a ReminderEntity, and picks the
 * reminder in a list nearest the current moment.
 */
package com.quarorio.tallytimer.data.model

import com.quarorio.tallytimer.data.local.ReminderEntity
import kotlinx.serialization.Serializable
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit
import kotlin.math.abs

@Serializable
data class Reminder(
    val uid: Int? = null,
    val title: String,
    val time: String,
    val date: String,
    val eventId: Int = 0,
    val workId: String? = null
){
    /**
     * A null uid becomes 0, and workId is not copied into the entity.
     */
    fun toReminderEntity(): ReminderEntity{
        return  ReminderEntity(
            uid = uid ?:0,
            eventId = eventId,
            title = title,
            date = date,
            time = time
        )
    }
}

// Picks the reminder whose date and time lies nearest to now, before or after it.
fun List<Reminder>.closestReminder(): Reminder? {
    val now = LocalDateTime.now()
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

    return this.minByOrNull {
        // Text not in the yyyy-MM-dd HH:mm shape makes parse throw, so one badly formed reminder
        // fails the whole search.
        val reminderTime =
            LocalDateTime.parse("${it.date} ${ it.time }", formatter)
        // Absolute seconds, so a reminder 90 seconds past beats one 120 seconds ahead; an empty
        // list yields null.
        abs(ChronoUnit.SECONDS.between(now, reminderTime))
    }
}
