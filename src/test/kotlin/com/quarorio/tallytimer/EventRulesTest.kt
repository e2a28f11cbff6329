/*
 * Tests the pure date-time helpers and EventViewModel validation that the event screens depend on.
 * adjustDateTime shifts a "yyyy-MM-dd HH:mm" string by an amount, a unit and a direction.
 * calculateTimeUntil and checkTimesUp turn an event time into a countdown or a time's-up result.
 * PresentSelectableDates decides which picker days can be chosen. Inputs that depend on the clock
 * are built from LocalDateTime.now(), so the expectations hold whatever day the tests run.
 */
package com.quarorio.tallytimer

import androidx.test.core.app.ApplicationProvider
import com.quarorio.tallytimer.common.utility.AdjustDateTime
import com.quarorio.tallytimer.common.utility.PresentSelectableDates
import com.quarorio.tallytimer.common.utility.adjustDateTime
import com.quarorio.tallytimer.common.utility.calculateTimeUntil
import com.quarorio.tallytimer.common.utility.checkTimesUp
import com.quarorio.tallytimer.data.model.DayUntil
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.ui.view_model.EventViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

// The rules the create, details and reminder screens rest on
@RunWith(RobolectricTestRunner::class)
class EventRulesTest {
    /**
     * The same "yyyy-MM-dd HH:mm" form that adjustDateTime and checkTimesUp take.
     */
    private val format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

    @After
    fun tearDown() = stopKoin()

    @Test
    fun adjustDateTimeMovesByUnitAndDirectionAndRefusesPastOrBadInput() {
        val event = "2099-03-10 10:00"
        // 30 minutes before 10:00 gives 09:30; a successful result has a date and a null message.
        assertEquals(AdjustDateTime("2099-03-10 09:30", null), adjustDateTime(event, 30, "minutes", "before"))
        assertEquals(AdjustDateTime("2099-03-10 12:00", null), adjustDateTime(event, 2, "hours", "after"))
        // Unit and direction are matched regardless of case: "Days" and "Before" work, and 3 days
        // before 10 March gives 7 March.
        assertEquals(AdjustDateTime("2099-03-07 10:00", null), adjustDateTime(event, 3, "Days", "Before"))
        // An amount of zero returns the event time unchanged.
        assertEquals(AdjustDateTime("2099-03-10 10:00", null), adjustDateTime(event, 0, "minutes", "before"))

        // 3 hours before a time 2 hours from now is an hour in the past, so the result has no date
        // and carries the past-time message.
        val soon = LocalDateTime.now().plusHours(2).format(format)
        assertEquals(
            AdjustDateTime(null, "You can't choose past date-times as a reminder."),
            adjustDateTime(soon, 3, "hours", "before")
        )
        // A day/month/year string doesn't parse in the expected form and gives the format message.
        assertEquals(AdjustDateTime(null, "Invalid date format or value"), adjustDateTime("10/03/2099 10:00", 1, "hours", "before"))
        // "weeks" is not one of the accepted units.
        assertEquals(AdjustDateTime(null, "Invalid time unit"), adjustDateTime(event, 1, "weeks", "before"))
    }

    @Test
    fun countdownSplitsTimeLeftAndTimesUpOncePast() {
        // Minutes are the finest the event holds, so 2d 3h 5m ahead leaves 2d 3h 4m and some seconds
        val ahead = LocalDateTime.now().plusDays(2).plusHours(3).plusMinutes(5).format(format)
        // calculateTimeUntil takes date and time separately, so the string is split at its space.
        val left = calculateTimeUntil(ahead.substringBefore(" "), ahead.substringAfter(" "))
        // Each part is zero-padded to two digits.
        assertEquals("02" to "03", left.days to left.hours)
        // Either minute value is accepted, and seconds must still be two digits.
        assertTrue(left.minutes in setOf("04", "05") && left.seconds.length == 2)
        // An event still ahead yields null, not a time's-up result.
        assertNull(checkTimesUp(ahead))

        val zero = DayUntil(days = "00", hours = "00", minutes = "00", seconds = "00")
        // A past event gives all-zero parts, not negative ones.
        assertEquals(zero, calculateTimeUntil("2020-03-01", "10:00"))
        // Empty input also falls back to all zeros.
        assertEquals(zero, calculateTimeUntil("", ""))
        // A past time gives the "Time's Up!" text paired with the event date, spelled out with an
        // ordinal day.
        assertEquals("Time's Up!" to "March 01st 2020", checkTimesUp("2020-03-01 10:00"))
        // Unparsable input yields null, the same as an event still ahead.
        assertNull(checkTimesUp("not a date"))
    }

    @Test
    fun datePickerOffersTodayAndLaterButNoEarlierDay() {
        // The picker hands each day as its midnight in UTC
        val utc = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // Epoch milliseconds of the day's UTC midnight, the value the picker passes in.
        fun day(date: LocalDate) = utc.parse(date.toString())!!.time
        assertTrue(PresentSelectableDates.isSelectableDate(day(LocalDate.now())))
        // Yesterday is refused, so the picker offers no past day.
        assertFalse(PresentSelectableDates.isSelectableDate(day(LocalDate.now().minusDays(1))))
    }

    @Test
    fun validationNamesTheFirstMissingField() {
        // The view model's constructor argument is resolved from the global Koin context.
        val model = EventViewModel(GlobalContext.get().get())
        val context = ApplicationProvider.getApplicationContext<TallyTimerApp>()
        val full = Event(title = "Exam", date = "2099-03-10", time = "10:00")

        // Each case blanks one field of an otherwise full event, and expects the toast that names
        // that field.
        for ((event, toast) in listOf(
            full.copy(title = "") to "Please enter event title",
            full.copy(date = "") to "Please select event date",
            full.copy(time = "") to "Please enter event time"
        )) {
            // updateEvent sets the state that checkValidation reads.
            model.updateEvent(event)
            assertFalse(model.checkValidation(context))
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        model.updateEvent(full)
        // Counting toasts before and after shows that a valid event raises no toast.
        val toasts = ShadowToast.shownToastCount()
        assertTrue(model.checkValidation(context))
        assertEquals(toasts, ShadowToast.shownToastCount())
    }
}
