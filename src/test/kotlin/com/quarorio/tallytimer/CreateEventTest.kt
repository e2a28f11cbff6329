/*
 * A Robolectric UI test that drives MainActivity on a 360x760dp screen with Compose test APIs. It
 * then checks the result through the EventDao taken from the Koin global context and through
 * WorkManager. setUp calls useTestWorkManager and returningUser(2) before each launch, and
 * tearDown stops that Koin context. Buttons without labels are picked by their position among the
 * unlabelled nodes, so the test depends on their order on each screen.
 */
package com.quarorio.tallytimer

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.quarorio.tallytimer.data.local.EventDao
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

// + on Home opens the create screen; it refuses to save without a title, and a suggestion, a date and the
// advanced fields make an event that is saved (once) with its default reminder scheduled
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class CreateEventTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<TallyTimerApp>()

    @Before
    fun setUp() {
        useTestWorkManager()
        returningUser(2)
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun plusOnHomeCreatesEventWithDefaultReminder() {
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java)).use {
            // Pausing autoAdvance lets advanceTimeBy move the compose clock by exactly 4000ms.
            // Auto-advance is then restored so later steps progress on their own.
            rule.mainClock.autoAdvance = false
            rule.mainClock.advanceTimeBy(4000) // splash
            rule.mainClock.autoAdvance = true
            rule.onAllNodes(unlabelled).onLast().performClick() // + in the bottom menu
            rule.onNodeWithText("NEW EVENT").assertExists()
            rule.onAllNodes(unlabelled).onFirst().performClick() // save without a title: refused, nothing stored
            assertEquals("Please enter event title", ShadowToast.getTextOfLatestToast())
            rule.onNodeWithText("NEW EVENT").assertExists()

            // Clicking the suggestion containing "Deadline" fills the title. The saved title
            // checked below carries an extra escaped character after it.
            rule.onNodeWithText("Deadline", substring = true).performScrollTo().performClick()
            // Two days ahead: selectable in any time zone (the picker allows days whose UTC midnight is still ahead)
            val day = LocalDate.now().plusDays(2)
            rule.onNodeWithText("\uD83D\uDCC5", substring = true).performClick()
            // When two days ahead falls in the next month, e.g. on the 30th of a 31-day month, the
            // picker must first page forward.
            if (day.monthValue != LocalDate.now().monthValue) {
                rule.onNodeWithContentDescription("Change to next month").performClick()
            }
            // The day cell is found by its full date text in US English: weekday, month name, day
            // and year.
            rule.onNodeWithText(day.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US))).performClick()
            rule.onNodeWithText("OK").performClick()
            // After OK, the form shows NEXT and no "No reminder set", which the test takes as a
            // reminder being present.
            rule.onNodeWithText("NEXT").assertExists()
            rule.onNodeWithText("No reminder set").assertDoesNotExist()

            // Changing the time of an event with reminders asks first
            rule.onNodeWithText("\u231B", substring = true).performClick()
            // Continue is accepted before the time picker's OK. One reminder is still expected
            // afterwards, at the event's date and time.
            rule.onNodeWithText("Continue").performClick()
            rule.onNodeWithText("OK").performClick()
            rule.onNodeWithText("NEXT").assertExists()

            rule.onNodeWithText("SHOW ADVANCED").performScrollTo().performClick()
            rule.onNodeWithText("NOTIFICATION MESSAGE").performScrollTo() // the time units and note above it come into view
            rule.onNodeWithText("Day").performClick()
            // The second text field, once the advanced part is open, is taken to be the note, as
            // the note assertion below shows.
            rule.onAllNodes(hasSetTextAction())[1].performScrollTo().performTextInput("Bring the report")

            rule.onAllNodes(unlabelled).onFirst().performClick() // save
            // Saving completes asynchronously, so the test waits for the success toast before
            // reading storage.
            rule.waitFor { ShadowToast.getTextOfLatestToast() == "Event created successfully" }
            rule.onNodeWithText("ALL EVENTS").assertExists()

            // first() reads the current rows, and single() fails on zero events or on several.
            val saved = runBlocking { GlobalContext.get().get<EventDao>().getAllEventsWithRemindersFlow().first() }.single()
            assertEquals("Deadline \uD83D\uDCA5", saved.event.title)
            assertEquals(day.toString(), saved.event.date)
            assertEquals("Day", saved.event.timeUnit)
            assertEquals("Bring the report", saved.event.note)
            val reminder = saved.reminders.single()
            assertEquals(saved.event.date to saved.event.time, reminder.date to reminder.time)
            // The reminder's workId holds a WorkManager request UUID as a string. That work must
            // be enqueued, not yet run.
            val work = WorkManager.getInstance(app).getWorkInfoById(UUID.fromString(reminder.workId!!)).get()
            assertEquals(WorkInfo.State.ENQUEUED, work!!.state)
        }
    }
}
