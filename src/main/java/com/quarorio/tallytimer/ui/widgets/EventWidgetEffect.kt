/*
 * A suspending loop that writes an event's countdown into caller-owned Compose state once per
 * second.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.runtime.MutableState
import com.quarorio.tallytimer.common.utility.calculateTimeDifference
import com.quarorio.tallytimer.common.utility.checkTimesUp
import com.quarorio.tallytimer.data.model.Event
import kotlinx.coroutines.delay
import java.util.Locale

// Countdown of an event widget, refreshed every second until the time is up.
suspend fun eventWidgetEffect(
    event: Event,
    timeParts: MutableState<Pair<String, String>>,
    isTimesUp: MutableState<Boolean>
) {
    val dateTime = "${event.date} ${event.time}"
    while (true) {
        timeParts.value = calculateTimeDifference(dateTime, event.timeUnit.lowercase(Locale.ROOT))
        isTimesUp.value = checkTimesUp(dateTime) != null
        // The loop stops when checkTimesUp returns non-null, after the last pair has already been
        // written. Cancelling the calling coroutine also ends it, at delay.
        if (isTimesUp.value) break
        delay(1000)
    }
}
