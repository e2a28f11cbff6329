/*
 * Runs as a background coroutine job that looks up one event by the id in its input data and posts
 * a reminder notification for it. The event repository is resolved through Koin and queried in
 * doWork, and the loaded event is passed to showNotification. showNotification builds a countdown
 * text, or uses the event's custom message, and attaches a tap action that opens MainActivity with
 * the event id and title. Whether the id is missing, the lookup fails or no event comes back,
 * doWork still returns success, so WorkManager never retries the job.
 */
package com.quarorio.tallytimer.common.workers

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.quarorio.tallytimer.MainActivity
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.common.utility.Resource
import com.quarorio.tallytimer.common.utility.calculateTimeUntil
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.domain.repository.EventRepository
import kotlin.random.Random
import org.koin.java.KoinJavaComponent

private const val TAG = "NotifyWorker"

class NotifyWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    /**
     * Resolved lazily from Koin on first use in doWork, since the worker's constructor only
     * receives a context and parameters.
     */
    private val eventRepository: EventRepository by KoinJavaComponent.inject(EventRepository::class.java)

    override suspend fun doWork(): Result {
        // A default of -1 marks a missing EVENT_ID, and the job ends with success because there is
        // nothing to notify about.
        val eventId = inputData.getInt(EVENT_ID, -1)
        if (eventId == -1) {
            return Result.success()
        }

        // Non-success results and null data are ignored silently, so no notification appears and
        // the job is not retried.
        when (val result = eventRepository.getEventWithReminders(eventId)) {
            is Resource.Success -> {
                result.data?.let { showNotification(it) }
            }
            else -> {}
        }

        return Result.success()
    }

    private fun showNotification(event: Event) {
        Log.d(TAG, "showNotification: Notificaiton Called ${event.title} ${event.date} ${event.time}")
        // Each unit is compared as a two-digit string, and any unit equal to "00" is skipped. For
        // example, days "02", hours "00" and minutes "15" give "02 days 15 minutes until Party
        // starts", while all three at "00" give "Party is now".
        val until = calculateTimeUntil(event.date, event.time)
        val contentText = buildString {
            if (until.days != "00") append("${until.days} days ")
            if (until.hours != "00") append("${until.hours} hours ")
            if (until.minutes != "00") append("${until.minutes} minutes ")
            if (until.days == "00" && until.hours == "00" && until.minutes == "00") {
                append("${event.title} is now")
            } else {
                append("until ${event.title} starts")
            }
        }

        // A custom message from the event wins over the computed countdown text
        val finalContentText = if (event.notificationMessage != "") event.notificationMessage else contentText
        // Points at the raw resource named beep inside this app's own package.
        val sound = Uri.parse("android.resource://${applicationContext.packageName}/raw/beep")

        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // NEW_TASK is needed because the launch comes from a non-activity context, and CLEAR_TASK
        // restarts MainActivity so it reads these extras. A null event id becomes -1.
        val intent = Intent(applicationContext, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("key_event_id", event.id ?: -1)
            putExtra("key_event_title", event.title)
        }

        // The event id is the request code, or 0 when it is null. With UPDATE_CURRENT, a later
        // notification for the same event refreshes the extras of the existing PendingIntent
        // instead of creating a new one.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext,
            event.id ?: 0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // On Android 8 and later a channel with this id must already exist, or the notification is
        // not shown.
        val notification: Notification = NotificationCompat.Builder(applicationContext, REMINDER_CHANNEL_ID)
            .setContentTitle(event.title)
            .setContentText(finalContentText)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH) // Set high priority
            .setSound(sound) // Set custom sound
            .build()

        // A random id from 0 to 9999 lets successive reminders stack instead of replacing each
        // other, although an id collision replaces the older notification.
        notificationManager.notify(Random.nextInt(0, 10000), notification)
    }

    companion object {
        /**
         * The input-data key that doWork reads, so the event id has to be stored under this key
         * when the work is enqueued.
         */
        const val EVENT_ID = "event_id"
        const val REMINDER_CHANNEL_ID = "tally_timer_reminder"
        const val REMINDER_CHANNEL_NAME = "Reminders"
    }
}
