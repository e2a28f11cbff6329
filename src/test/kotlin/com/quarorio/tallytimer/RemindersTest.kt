/*
 * Edits a stored event's reminders through the UI, then checks what is stored and what WorkManager
 * holds. setUp calls useTestWorkManager and returningUser before any activity launches. The test
 * seeds an event two days ahead, with one reminder at the event time, and records that reminder's
 * work id. It adds a reminder with the wheels, checks the past-time and duplicate toasts, deletes
 * the original, goes back and saves. Finally exactly one reminder must be stored, with enqueued
 * work, while the old work is cancelled. The fixed screen size keeps row positions and button
 * indices stable.
 */
package com.quarorio.tallytimer

import android.content.Intent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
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

// The reminder screen of an event being edited adds (refusing past and repeated times) and deletes reminders,
// Back keeps the list on the event and saving the event stores and schedules them
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class RemindersTest {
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
     * True as soon as at least one node has this text; unlike onNodeWithText it does not fail when
     * none or several match.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    // The delete button on the row of the reminder titled title
    private fun deleteButtonOf(title: String) {
        // Reminder rows' delete buttons carry no label, so the row is found from the vertical
        // centre of its title. That y is matched to the first unlabelled node whose bounds span
        // it.
        val y = rule.onNodeWithText(title).fetchSemanticsNode().boundsInRoot.center.y
        // indexOfFirst returns -1 when no button lines up, and the lookup below then fails.
        val index = rule.onAllNodes(unlabelled).fetchSemanticsNodes().indexOfFirst { y in it.boundsInRoot.top..it.boundsInRoot.bottom }
        rule.onAllNodes(unlabelled)[index].performClick()
    }

    @Test
    fun remindersAreAddedAndDeletedThenSavedWithTheEvent() {
        val format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
        // Two days ahead, so three days before lies in the past while three hours before is still
        // ahead.
        val at = LocalDateTime.now().plusDays(2)
        val (date, time) = at.format(format).split(" ")
        runBlocking {
            GlobalContext.get().get<EventRepository>().upsertEvent(
                Event(title = "Launch", date = date, time = time, reminders = listOf(Reminder(title = "At event of time", date = date, time = time)))
            )
        }
        // The work id is read from the stored row, because that is where the seed reminder's
        // scheduled work is recorded; this work must end up cancelled.
        val oldWork = runBlocking { GlobalContext.get().get<EventDao>().getEventWithReminders(1) }!!.reminders.single().workId

        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra("key_event_id", 1)).use {
            rule.waitFor { shown("Launch") }
            rule.onAllNodes(unlabelled)[4].performClick() // edit
            rule.onNodeWithContentDescription("Reminders").performClick()
            rule.onNodeWithText("REMINDERS").assertExists()
            rule.onNodeWithText("At event of time").assertExists()

            // Wheels: number, unit (minutes, hours, days), direction (After, Before); + is the last unlabelled button
            val (number, unit) = rule.onAllNodes(hasScrollToIndexAction()).let { it[0] to it[1] }
            // Index 3 on the number wheel and 2 on the unit wheel give 3 days. Before an event two
            // days away, that is one day in the past, so the add is refused.
            number.performScrollToIndex(3)
            unit.performScrollToIndex(2)
            rule.onAllNodes(unlabelled).onLast().performClick()
            assertEquals("You can't choose past date-times as a reminder.", ShadowToast.getTextOfLatestToast())

            // Switching to hours gives the event time minus 3 h, which is still in the future, so
            // it is added and listed with that date-time.
            unit.performScrollToIndex(1)
            rule.onAllNodes(unlabelled).onLast().performClick()
            rule.onNodeWithText("3 hours Before").assertExists()
            rule.onNodeWithText(at.minusHours(3).format(format)).assertExists()
            // Adding the same choice again is refused as a duplicate.
            rule.onAllNodes(unlabelled).onLast().performClick()
            assertEquals("Reminder already exist.", ShadowToast.getTextOfLatestToast())

            deleteButtonOf("At event of time")
            rule.onNodeWithText("At event of time").assertDoesNotExist()

            rule.onAllNodes(unlabelled)[0].performClick() // back to the event
            rule.onNodeWithText("EDIT EVENT").assertExists()
            rule.onNodeWithText("NEXT").assertExists()
            // Save completes after the click returns, so the test waits for its toast before
            // reading the database.
            rule.onAllNodes(unlabelled)[0].performClick() // save
            rule.waitFor { ShadowToast.getTextOfLatestToast() == "Event update successfully" }

            val reminder = runBlocking { GlobalContext.get().get<EventDao>().getEventWithReminders(1) }!!.reminders.single()
            assertEquals("3 hours Before", reminder.title)
            assertEquals(at.minusHours(3).format(format), "${reminder.date} ${reminder.time}")
            val work = WorkManager.getInstance(app)
            // The new reminder's work stays enqueued because its time is hours away; deleting the
            // original reminder and saving cancelled the old work.
            assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfoById(UUID.fromString(reminder.workId)).get()!!.state)
            assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfoById(UUID.fromString(oldWork)).get()!!.state)
        }
    }
}
