/*
 * Room row for events_table together with its mapping to the domain Event. A uid of 0 lets Room
 * assign the id on insert, and a widgetId of -1 means no linked widget.
 */
package com.quarorio.tallytimer.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.quarorio.tallytimer.data.model.Event

@Entity(tableName = "events_table")
data class EventEntity(
    @PrimaryKey(autoGenerate = true) val uid: Int = 0,
    val title: String,
    val date: String,
    val time: String,
    val thumbnail: String,
    val timeUnit: String,
    val note: String,
    val notificationMessage: String,
    val widgetId: Int = -1,
    val isFavorite: Boolean = false
)

/**
 * widgetId is not carried over to Event, and isFavorite is copied into isFavourite.
 */
fun EventEntity.toEvent() = Event(
    id = uid,
    title = title,
    date = date,
    time = time,
    thumbnail = thumbnail,
    timeUnit = timeUnit,
    note = note,
    notificationMessage = notificationMessage,
    isFavourite = isFavorite
)
