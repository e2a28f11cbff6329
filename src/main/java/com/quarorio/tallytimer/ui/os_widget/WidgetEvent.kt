/*
 * Carries one event's widget display data with text defaults, and turns it into JSON through Gson.
 */
package com.quarorio.tallytimer.ui.os_widget

import android.graphics.Bitmap
import com.google.gson.Gson

data class WidgetEvent(
    var id: Int? = null,
    var alert: String = "Time Until",
    var title: String = "",
    var date: String = "",
    var time: String = "",
    var countDown: Pair<String, String> = Pair("", ""),
    var thumbnail: Bitmap? = null,
    var timeUnit: String = "auto",
)


/**
 * A new Gson is built on each call, and by Gson's default, null fields such as an unset id are
 * left out.
 */
fun WidgetEvent.toJsonString(): String {
    return Gson().toJson(this)
}
