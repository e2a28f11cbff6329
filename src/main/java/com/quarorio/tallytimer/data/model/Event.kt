/*
 * Holds a countdown event as a serializable record with helpers for JSON encoding, image loading,
 * conversion to a database row and two orderings. Date and time are separate strings, and the
 * sorting helpers join them and parse the result with the pattern "yyyy-MM-dd HH:mm", so any other
 * format throws during sorting.
 */
package com.quarorio.tallytimer.data.model

import kotlinx.serialization.Serializable
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.graphics.drawable.toBitmap
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.quarorio.tallytimer.data.local.EventEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

@Serializable
data class Event(
    var id: Int? = null,
    var title: String = "",
    var date: String = "",
    var time: String = "",
    var thumbnail: String = "",
    var timeUnit: String = "auto",
    var note: String = "",
    var notificationMessage: String = "",
    var isFavourite: Boolean = false,
    var reminders: List<Reminder> = emptyList(),
)

fun Event.toJsonString(): String {
    val json = Json.encodeToString(Event.serializer(), this)
    return json
}
suspend fun Context.fetchBitmapImg(uri: Uri): Bitmap? = withContext(Dispatchers.IO) {
    // A new ImageLoader is built on every call, and the work runs on the IO dispatcher.
    val imageLoader: ImageLoader = ImageLoader(this@fetchBitmapImg)
    // Software bitmaps are needed so the result can be converted to a Bitmap.
    val request = ImageRequest.Builder(this@fetchBitmapImg)
        .data(uri)
        .allowHardware(false)
        .build()

    // A failed load gives a result that is not SuccessResult, so the as? cast yields null and the
    // function returns null instead of throwing.
    val result = (imageLoader.execute(request) as? SuccessResult)?.drawable
    result?.toBitmap()
}
fun Event.toEventEntity(): EventEntity {
    // A null id becomes uid 0, and reminders are not carried into the entity.
    return EventEntity(
        uid = this.id ?: 0,
        title = this.title,
        date = this.date,
        time = this.time,
        thumbnail = this.thumbnail,
        timeUnit = this.timeUnit,
        note = this.note,
        notificationMessage = this.notificationMessage,
        isFavorite = this.isFavourite
    )
}
fun List<Event>.sortedByDateTime(): List<Event> {
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
    // Events come out earliest first.
    return this.sortedWith(compareBy<Event> {
        val fullDateTime = "${it.date} ${it.time}"
        LocalDateTime.parse(fullDateTime, formatter)
    })
}
fun List<Event>.sortedByNearestEvent(): List<Event> {
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
    // Now is read once, so the filter and the sort measure against the same instant.
    val now = LocalDateTime.now()

    return this
        .filter { event ->
            val eventDateTime = LocalDateTime.parse("${event.date} ${event.time}", formatter)
            // An event exactly at now is dropped along with past ones, because isAfter is strict.
            eventDateTime.isAfter(now)
        }
        .sortedWith(compareBy<Event> { event ->
            val eventDateTime = LocalDateTime.parse("${event.date} ${event.time}", formatter)
            // Every remaining event is in the future, so this positive gap gives the same order as
            // ascending date-time: an event 5 minutes away sorts before one 2 hours away.
            val duration = Duration.between(now, eventDateTime).toMillis()
            duration
        })
}
