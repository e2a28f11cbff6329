package com.quarorio.tallytimer.common.utility

import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException

/**
 * Result of adjustDateTime: the adjusted "yyyy-MM-dd HH:mm" text, or the reason it failed.
 */
data class AdjustDateTime(val dateTimeString: String?, val error: String?)

/**
 * Null while "yyyy-MM-dd HH:mm" is still ahead (or unparsable); once reached, a label to show in
 * place of "Time Until" paired with the event's date to show in place of the countdown.
 */
fun checkTimesUp(dateTime: String): Pair<String, String>? {
    val target = try {
        LocalDateTime.parse(dateTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
    } catch (e: DateTimeParseException) {
        return null
    }
    if (target.isAfter(LocalDateTime.now())) return null
    return "Time's Up!" to formatDate(dateTime.substringBefore(" "))
}

fun getCurrentFormattedDate(): String =
    LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

fun getCurrentFormattedTime(): String =
    LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm"))
