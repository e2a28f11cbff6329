/*
 * Checks that MainActivity, launched with an event id either as extras or as a VIEW link, lands on
 * that event's details. Both tests first store two events, so the target is not simply the first
 * row. They then launch and call assertDetailsOf, which steps the paused clock until the title
 * shows and then past the splash. The deep-link test resolves its link through the package
 * manager, so the manifest's intent filter must accept it.
 */
package com.quarorio.tallytimer

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.domain.repository.EventRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

// MainActivity opens an event's details from the notification's extras and from the deep link https://app.example/event/{id}
@RunWith(RobolectricTestRunner::class)
class OpenEventTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<TallyTimerApp>()

    /**
     * Stops the global Koin context so the next test's application can start its own.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun notificationExtrasOpenTheEventsDetails() {
        val id = saveTwoEventsReturningSecondId()
        // The id and title travel as extras under the same keys that a reminder notification's tap
        // intent carries.
        val tap = Intent(context, MainActivity::class.java).putExtra("key_event_id", id).putExtra("key_event_title", "Exam")
        ActivityScenario.launch<MainActivity>(tap).use {
            assertDetailsOf("Exam")
            assertEquals("Opening Event :  Exam", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun deepLinkOpensTheEventsDetails() {
        val id = saveTwoEventsReturningSecondId()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/event/$id")).setPackage(context.packageName)
        // single() fails if no activity, or more than one, in the package accepts the link, so
        // this checks the intent filter itself.
        val activity = context.packageManager.queryIntentActivities(link, 0).single().activityInfo
        // Naming the resolved component launches exactly the activity the filter chose, with the
        // link's action and data kept.
        ActivityScenario.launch<MainActivity>(link.setClassName(activity.packageName, activity.name)).use {
            assertDetailsOf("Exam")
        }
    }

    /**
     * The id is read back from the stored list and picked by title, so it holds whatever ids the
     * database assigned.
     */
    private fun saveTwoEventsReturningSecondId(): Int = runBlocking {
        val repository = GlobalContext.get().get<EventRepository>()
        repository.upsertEvent(Event(title = "Party", date = "2099-01-01", time = "10:00"))
        repository.upsertEvent(Event(title = "Exam", date = "2099-02-01", time = "09:30"))
        repository.getAllEventsWithReminders(false).first().data!!.single { it.title == "Exam" }.id!!
    }

    // The title arrives from Room on a background thread, so the clock is stepped until it shows; the splash's
    // 3 s also pass, and the details must still be there afterwards
    private fun assertDetailsOf(title: String) {
        // The loop uses a wall-clock deadline so background Room work gets real time. Each 100 ms
        // step of the paused clock lets composition catch up, and the loop stops once the title is
        // found or 10 s have passed.
        rule.mainClock.autoAdvance = false
        val deadline = System.currentTimeMillis() + 10_000
        while (rule.onAllNodesWithText(title).fetchSemanticsNodes().isEmpty() && System.currentTimeMillis() < deadline) {
            rule.mainClock.advanceTimeBy(100)
        }
        // Four seconds more carries the clock past the 3 s splash, so the checks below show the
        // details outlast it.
        rule.mainClock.advanceTimeBy(4000)
        rule.onNodeWithText(title).assertExists()
        rule.onNodeWithText("DAYS").assertExists()
        rule.onNodeWithText("SECONDS").assertExists()
    }
}
