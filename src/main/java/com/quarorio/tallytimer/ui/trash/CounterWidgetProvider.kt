/*
 * Keeps each home-screen widget showing a live time difference for the event bound to it,
 * refreshed once a second. On an update, one coroutine per widget id reads the bound event id from
 * UserPreferences, loads the event from the repository, draws the "value label" text into a bitmap
 * and decodes the thumbnail, then pushes both to the widget. The per-widget jobs live in the
 * companion map, so a later broadcast can cancel and replace them, and deleting a widget cancels
 * its job. Tapping the thumbnail sends an update broadcast for that widget, which restarts its
 * loop.
 */
package com.quarorio.tallytimer.ui.trash

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.RemoteViews
import androidx.core.net.toUri
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.common.utility.Resource
import com.quarorio.tallytimer.common.utility.UserPreferences
import com.quarorio.tallytimer.common.utility.buildUpdate
import com.quarorio.tallytimer.common.utility.calculateTimeDifference
import com.quarorio.tallytimer.common.utility.calculateTimeUntil
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.domain.repository.EventRepository
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

class CounterWidgetProvider : AppWidgetProvider() {
    private val repository: EventRepository by KoinJavaComponent.inject(EventRepository::class.java)
    /**
     * The scope runs on the main thread and is never cancelled as a whole; only the individual
     * widget jobs stored in updateJobs are cancelled.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        for (appWidgetId in appWidgetIds) {
            // Cancel the update job previously started for this widget
            updateJobs[appWidgetId]?.cancel()

            // Start a new coroutine to update the widget every second
            updateJobs[appWidgetId] = coroutineScope.launch {
                // The loop ends only when its job is cancelled, either by a later onUpdate for the
                // same widget id or by onDeleted.
                while (isActive) {
                    val eventId = UserPreferences.getEventByWidget(appWidgetId)
                    // A result of -1 means no event is bound to this widget; the loop keeps
                    // polling, so a binding made later shows up within about a second.
                    if (eventId != -1) {
                        val event = getEventData(eventId)
                        // When loading fails or returns nothing, the widget keeps showing whatever
                        // it showed last.
                        if (event != null) {
                            updateAppWidget(context, appWidgetManager, appWidgetId, event)
                        }
                    }
                    delay(1000) // Wait for 1 second before the next update
                }
            }
        }
    }

    /**
     * Maps Success to its data and both Error and Empty to null, so the caller only has to check
     * for null.
     */
    private suspend fun getEventData(eventId: Int): Event? {
        return when (val result = repository.getEventWithReminders(eventId)) {
            is Resource.Success -> result.data
            is Resource.Error, is Resource.Empty -> null
        }
    }

    private fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        event: Event,
    ) {
        val dateTime = "${event.date} ${event.time}" // Combine date and time for comparison
        // The unit is lowercased before the call, and the returned pair is split into a number and
        // a label that are later joined with a space.
        val (value, label) = calculateTimeDifference(
            dateTime, event.timeUnit.lowercase()
        )
        calculateTimeUntil(
            event.date, event.time
        )

        val views = RemoteViews(context.packageName, R.layout.widget_layout)
        // The text is drawn into a bitmap with the bold font at size 50 and shown as an image
        // instead of as text.
        val time = context.buildUpdate(
            "$value $label", R.font.barlow_bold, size = 50f
        )
        views.setImageViewBitmap(R.id.timeSince, time)

        val uri = event.thumbnail.toUri()
        // When the thumbnail cannot be opened or decoded, this is null, and setting null clears
        // the image view.
        val bitmap = decodeUriToBitmap(context, uri)
        views.setImageViewBitmap(R.id.imageView, bitmap)
        // The widget id serves as the request code, which keeps one PendingIntent per widget.
        // FLAG_UPDATE_CURRENT then replaces the extras of an existing one with this widget's id.
        val pendingIntent = PendingIntent.getBroadcast(
            context, appWidgetId, Intent(
                context, CounterWidgetProvider::class.java
            ).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        views.setOnClickPendingIntent(R.id.imageView, pendingIntent)
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    /**
     * Returns null on any exception while opening or decoding. The finally block closes the stream
     * whether decoding succeeded or not, and an error while closing is only printed.
     */
    private fun decodeUriToBitmap(context: Context, uri: Uri): Bitmap? {
        var inputStream: InputStream? = null
        return try {
            inputStream = context.contentResolver.openInputStream(uri)
            BitmapFactory.decodeStream(inputStream)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            try {
                inputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        appWidgetIds.forEach { updateJobs.remove(it)?.cancel() } // Cancel the update jobs of the deleted widgets
    }

    companion object {
        // Each broadcast reaches a new provider instance, so the jobs are kept per widget here
        private val updateJobs = mutableMapOf<Int, Job>()
    }
}
