package com.quarorio.tallytimer.ui.widgets

import java.util.Locale
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException

/**
 * "HH:mm" to "h:mm AM/PM" for display, e.g. "18:05" -> "6:05 PM"; other text is returned as is.
 */
fun String.timeFormatter(): String = try {
    LocalTime.parse(this, DateTimeFormatter.ofPattern("HH:mm"))
        .format(DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH))
} catch (e: DateTimeParseException) {
    this
}
