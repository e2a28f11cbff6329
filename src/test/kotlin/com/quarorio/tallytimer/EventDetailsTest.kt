/*
 * Robolectric tests of the details flow. Each test seeds one event with one reminder through the
 * repository. It then launches MainActivity either straight to that event with the key_event_id
 * extra or through Home. It checks the screen, the DAO rows and the reminder's WorkManager state.
 * counter reads a countdown by geometry, joining digit-only text nodes left of a label, so it
 * depends on the layout at w360dp-h760dp. Buttons without labels are indexed by position.
 */
package com.quarorio.tallytimer

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.quarorio.tallytimer.data.local.EventDao
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.data.model.Reminder
import com.quarorio.tallytimer.domain.repository.EventRepository
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

// The details screen (countdown, Time's Up, delete), with its edit and bookmark, through MainActivity
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class EventDetailsTest {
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

    /**
     * Returns false instead of throwing when nothing matches, so it can serve as a polled
     * condition.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    // The digits drawn left of a counter's label ("DAYS", "SECONDS"), one text node each
    private fun counter(label: String): String {
        // The unmerged tree keeps the label and each digit as separate nodes.
        val row = rule.onNodeWithText(label, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
        // A digit node counts when its centre y lies between the label's top and 10px below its
        // bottom, and it ends at or left of the label. Sorting left to right gives the number,
        // e.g. nodes "0" and "2" read "02".
        return rule.onAllNodes(SemanticsMatcher("digit") { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.singleOrNull()?.text?.all { it.isDigit() } == true
        }, useUnmergedTree = true).fetchSemanticsNodes()
            .filter { it.boundsInRoot.center.y in row.top..row.bottom + 10f && it.boundsInRoot.right <= row.left }
            .sortedBy { it.boundsInRoot.left }
            .joinToString("") { it.config[SemanticsProperties.Text].single().text }
    }

    // Stores an event the given time from now, with a reminder at its time; its id is 1
    private fun seed(at: LocalDateTime): Int {
        // Splitting at the single space gives a "yyyy-MM-dd" date string and an "HH:mm" time
        // string, the forms the event is built with.
        val (date, time) = at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")).split(" ")
        val reminder = Reminder(title = "At event of time", date = date, time = time)
        runBlocking {
            GlobalContext.get().get<EventRepository>().upsertEvent(Event(title = "Launch", date = date, time = time, reminders = listOf(reminder)))
        }
        return 1
    }

    private fun eventRow(id: Int) = runBlocking { GlobalContext.get().get<EventDao>().getEventWithReminders(id) }

    /**
     * Blocks on the WorkInfo future. Either !! fails the test if the id is null or no work is
     * found.
     */
    private fun workState(workId: String?) = WorkManager.getInstance(app).getWorkInfoById(UUID.fromString(workId!!)).get()!!.state

    @Test
    fun detailsCountDownAndDeleteRemovesEventAndCancelsItsReminders() {
        // Two days and three hours ahead keeps the day counter at 02 even if setup takes a while.
        val id = seed(LocalDateTime.now().plusDays(2).plusHours(3))
        // The seeded reminder's work id is captured before launch, so its cancellation can be
        // checked later.
        val workId = eventRow(id)!!.reminders.single().workId
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra("key_event_id", id)).use {
            rule.waitFor { shown("Launch") }
            rule.onNodeWithText("UNTIL").assertExists()
            assertEquals("02", counter("DAYS"))
            val seconds = counter("SECONDS")
            // Real time must pass for the computed seconds to change, and the clock step lets a
            // one-second delay loop run again. Together they make the SECONDS digits differ.
            Thread.sleep(1100)
            rule.mainClock.advanceTimeBy(1000)
            assertNotEquals(seconds, counter("SECONDS"))

            // The second unlabelled node opens the delete prompt, and Delete then confirms it.
            rule.onAllNodes(unlabelled)[1].performClick()
            rule.onNodeWithText("Delete").performClick()
            rule.waitFor { ShadowToast.getTextOfLatestToast() == "Event Deleted Successfully" }
            assertNull(eventRow(id))
            // Deleting the event must also remove its reminders and cancel the work enqueued for
            // them.
            assertTrue(runBlocking { GlobalContext.get().get<EventRepository>().getRemindersByEventId(id) }.data!!.isEmpty())
            assertEquals(WorkInfo.State.CANCELLED, workState(workId))
            it.onActivity { activity -> assertTrue(activity.isFinishing) } // opened directly, so going back leaves the app
        }
    }

    @Test
    fun pastEventShowsTimesUp() {
        // With a time one day in the past, the screen must show TIME'S UP! and a seconds counter
        // of 00.
        val id = seed(LocalDateTime.now().minusDays(1))
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra("key_event_id", id)).use {
            rule.waitFor { shown("Launch") }
            rule.onNodeWithText("TIME'S UP!").assertExists()
            assertEquals("00", counter("SECONDS"))
        }
    }

    @Test
    fun bookmarkShowsInFavouritesAndEditUpdatesEvent() {
        val id = seed(LocalDateTime.now().plusDays(2))
        val oldWork = eventRow(id)!!.reminders.single().workId
        // Launched without the extra, so the clock is stepped past the splash and the event is
        // opened from the Home list.
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java)).use {
            rule.mainClock.autoAdvance = false
            rule.mainClock.advanceTimeBy(4000) // splash
            rule.mainClock.autoAdvance = true
            rule.waitFor { shown("Launch") }
            rule.onNodeWithText("Launch").performClick()
            rule.waitFor { shown("UNTIL") && shown("Launch") } // the details screen has loaded the event

            rule.onAllNodes(unlabelled)[2].performClick() // bookmark
            // The bookmark is confirmed in storage by polling isFavorite on the row.
            rule.waitFor { eventRow(id)!!.event.isFavorite }

            rule.onAllNodes(unlabelled)[4].performClick() // edit
            rule.onNodeWithText("EDIT EVENT").assertExists()
            // The first text field holds the title. Replacement clears "Launch" before the new
            // text is entered.
            rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("Launch day")
            rule.onAllNodes(unlabelled)[0].performClick() // save
            rule.waitFor { ShadowToast.getTextOfLatestToast() == "Event update successfully" }
            rule.waitFor { shown("UNTIL") }
            rule.onNodeWithText("Launch day").assertExists()
            val saved = eventRow(id)!!
            assertEquals("Launch day", saved.event.title)
            // Editing replaces the reminder: the old work is cancelled and the single new
            // reminder's work is enqueued.
            assertEquals(WorkInfo.State.CANCELLED, workState(oldWork))
            assertEquals(WorkInfo.State.ENQUEUED, workState(saved.reminders.single().workId))

            rule.onAllNodes(unlabelled)[0].performClick() // back to Home
            rule.onNodeWithText("ALL EVENTS").assertExists()
            // Index 0 is used twice because the screen changes in between: first back from
            // details, then the favourites filter on Home.
            rule.onAllNodes(unlabelled)[0].performClick() // favourites filter
            // The favourites header together with the renamed title shows that both the bookmark
            // and the edit were kept.
            rule.waitFor { shown("FAVOURITES EVENTS") && shown("Launch day") }
        }
    }
}
