/*
 * Schedules, cancels and reschedules one-off WorkManager jobs that run NotifyWorker for an event
 * at a local date and time. scheduleNotification turns the time text into a delay from now and
 * returns the job id as a string, and that id is what cancelNotification and updateNotification
 * later take to drop the job.
 */
package com.quarorio.tallytimer.common.utility

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

@Throws(ParseException::class)
fun Context.scheduleNotification(eventId: Int, dateTimeString: String): String? {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    // The text is read in the device's default time zone, and text not matching the pattern makes
    // parse throw ParseException.
    val notificationTime = dateFormat.parse(dateTimeString)?.time ?: return null

    val currentTime = System.currentTimeMillis()
    val delay = notificationTime - currentTime

    // A time already past queues nothing and gives null.
    if (delay < 0) return null

    val inputData = Data.Builder()
        .putInt(NotifyWorker.EVENT_ID, eventId)
        .build()

    val notificationWork = OneTimeWorkRequest.Builder(NotifyWorker::class.java)
        .setInitialDelay(delay, TimeUnit.MILLISECONDS)
        .setInputData(inputData)
        .build()

    WorkManager.getInstance(this).enqueue(notificationWork)
    return notificationWork.id.toString()
}

fun Context.cancelNotification(workId: String) {
    WorkManager.getInstance(this).cancelWorkById(UUID.fromString(workId))
}

@Throws(ParseException::class)
fun Context.updateNotification(
    eventId: Int,
    oldWorkId: String?,
    dateTimeString: String
): String? {
    // The old job is cancelled first so the event keeps one reminder, and a null id just schedules
    // anew.
    oldWorkId?.let { cancelNotification(it) }
    return scheduleNotification(eventId, dateTimeString)
}
