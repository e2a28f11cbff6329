/*
 * WorkManager runs this job at an event's reminder time. It reads the event id from its input
 * data, loads the event through a repository that Koin supplies, and posts a high-priority
 * notification. The text is the event's own message or a countdown phrase built from the time
 * left, and tapping it opens MainActivity with the event's id and title. A missing id or failed
 * lookup still returns success, so WorkManager does not retry the job.
 */
package com.quarorio.tallytimer.common.utility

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
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.domain.repository.EventRepository
import kotlin.random.Random
import org.koin.java.KoinJavaComponent

private const val TAG = "NotifyWorker"

class NotifyWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Resolved lazily from Koin's global container on first use in doWork.
     */
    private val eventRepository: EventRepository by KoinJavaComponent.inject(EventRepository::class.java)

    override suspend fun doWork(): Result {
        // -1 marks input with no event id.
        val eventId = inputData.getInt(EVENT_ID, -1)
        if (eventId == -1) {
            return Result.success()
        }

        val result = eventRepository.getEventWithReminders(eventId)
        // Error and Empty results, or a null event, post nothing.
        if (result is Resource.Success) {
            result.data?.let { event ->
                showNotification(event)
            }
        }
        return Result.success()
    }

    private fun showNotification(event: Event) {
        Log.d(TAG, "showNotification: Notificaiton Called ${event.title} ${event.date} ${event.time}")
        val timeUntil = calculateTimeUntil(event.date, event.time)
        val notificationMessage = buildString {
            // Parts equal to "00" are left out: days "00", hours "02", minutes "15" give "02 hours
            // 15 minutes until Title starts".
            if (timeUntil.days!="00") append("${timeUntil.days} days ")
            if (timeUntil.hours!="00") append("${timeUntil.hours} hours ")
            if (timeUntil.minutes!="00") append("${timeUntil.minutes} minutes ")
            // When all three parts are "00", the text reads "Title is now" instead.
            if (timeUntil.days=="00" && timeUntil.hours=="00" && timeUntil.minutes=="00") append("${event.title} is now")
            else append("until ${event.title} starts")
        }.toString()
        // A non-empty custom message from the event wins over the built countdown.
        val message = event.notificationMessage.ifEmpty {
            notificationMessage
        }

        // The sound points to the raw resource named beep in this app's package.
        val soundUri =
            Uri.parse("android.resource://${applicationContext.packageName}/raw/beep")

        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val intent = Intent(applicationContext, MainActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK starts MainActivity in a fresh task, dropping any
            // screens already open.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // An event without an id is sent as -1.
            putExtra("key_event_id", event.id ?: -1)
            putExtra("key_event_title", event.title)
        }

        // The event id as request code gives each event its own PendingIntent and extras.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext,
            event.id ?: 0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle(event.title)
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(soundUri)
            .build()

        // A random id in 0 to 9999 makes each notification a new entry instead of replacing an
        // earlier one.
        val randomNumber = Random.nextInt(0, 10000)
        notificationManager.notify(randomNumber, notification)
    }

    companion object {
        /**
         * The same key is written into the input data by scheduleNotification.
         */
        const val EVENT_ID = "event_id"
        const val CHANNEL_ID = "TallyTimer"
        const val CHANNEL_NAME = "TallyTimer"
    }
}
