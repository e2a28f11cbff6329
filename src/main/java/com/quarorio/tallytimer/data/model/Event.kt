package com.quarorio.tallytimer.data.model

import kotlinx.serialization.Serializable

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
