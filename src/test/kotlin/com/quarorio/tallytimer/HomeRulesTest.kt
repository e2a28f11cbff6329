/*
 * Compose UI tests of the rules behind onboarding routing and the Events tab: the profession step,
 * Date & Time ordering, case-insensitive search, the favourites filter and delete-all. Each test
 * sets preferences or stores events, then starts MainActivity through launchHome. Because list
 * changes arrive asynchronously, the tests poll with gone and waitForText. Some also write through
 * the Koin repository while the screen is open, to show that the list follows the database.
 */
package com.quarorio.tallytimer

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.quarorio.tallytimer.common.utility.UserPreferences
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.domain.repository.EventRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The rules the onboarding and Events tab jobs rest on: splash routing, event order, search, favourites filter
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeRulesTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() = stopKoin()

    /**
     * The repository registered in the global Koin context, so writes reach the database the
     * screen observes.
     */
    private fun repository() = GlobalContext.get().get<EventRepository>()

    /**
     * Polls up to 5 seconds until no node shows the text, since a filtered list recomposes after
     * the query or data changes.
     */
    private fun gone(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    // the bookmark is the first icon button, in the top bar
    private fun clickBookmark() {
        // waitForIdle lets the filter toggle recompose before the next assertion.
        rule.onAllNodes(unlabelled)[0].performClick()
        rule.waitForIdle()
    }

    @Test
    fun newUserWithNotificationsAllowedPicksProfessionAndGoesStraightHome() {
        // Profession 0 makes launchHome's user a new one, so the profession screen appears in
        // place of Home.
        rule.launchHome(profession = 0).use { scenario ->
            rule.onNodeWithText("Choose your profession").assertExists()
            rule.onNodeWithText("Teacher", substring = true).performClick()
            rule.onNodeWithText("Continue").performClick()
            rule.waitForIdle()
            // Teacher is stored as profession 5.
            assertEquals(5, UserPreferences.getUserProfession())
            rule.onNodeWithText("ALL EVENTS").assertExists()
            // Home's Back leaves the app
            var finishing = false
            // isFinishing is read inside onActivity, the only place the activity is reachable.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); finishing = it.isFinishing }
            assertTrue(finishing)
        }
    }

    @Test
    fun dateAndTimeOrderSortsByDateThenTime() {
        // The order preference is set before launch, so Home sorts with it from the start.
        UserPreferences.setEventOrder("Date & Time")
        rule.launchHome(
            Event(title = "Launch", date = "2031-03-01", time = "18:00"),
            Event(title = "Exam", date = "2029-06-01", time = "08:00"),
            Event(title = "Concert", date = "2031-03-01", time = "07:00"),
        ).use {
            // Exam, dated 2029, comes first: dates sort ascending.
            assertTrue(top("Exam") < top("Concert"))
            // On the same day, Concert at 07:00 comes before Launch at 18:00.
            assertTrue(top("Concert") < top("Launch"))
        }
    }

    @Test
    fun searchMatchesTitlesIgnoringCase() {
        rule.launchHome(
            Event(title = "Birthday party", date = "2030-05-01", time = "10:00"),
            Event(title = "Dentist", date = "2029-01-01", time = "09:30"),
        ).use {
            // The only node with a set-text action is the search field, and the uppercase query
            // still matches "Birthday party".
            rule.onNode(hasSetTextAction()).performTextInput("BIRTH")
            gone("Dentist")
            rule.onNodeWithText("Birthday party").assertExists()

            // Replacement, not append, so the query is exactly "zzz" and matches nothing.
            rule.onNode(hasSetTextAction()).performTextReplacement("zzz")
            rule.waitForText("Search result not found")

            // Clear empties the query and brings back the full list.
            rule.onNodeWithContentDescription("Clear").performClick()
            rule.waitForText("Dentist")
            rule.onNodeWithText("Birthday party").assertExists()
        }
    }

    @Test
    fun bookmarkTogglesTheFavouritesFilter() {
        // Only Birthday is marked favourite.
        rule.launchHome(
            Event(title = "Birthday party", date = "2030-05-01", time = "10:00", isFavourite = true),
            Event(title = "Dentist", date = "2029-01-01", time = "09:30"),
        ).use {
            clickBookmark()
            // The header changes while the filter is on.
            rule.waitForText("FAVOURITES EVENTS")
            gone("Dentist")
            rule.onNodeWithText("Birthday party").assertExists()

            // the filter follows the database: no favourite left
            runBlocking { repository().upsertEvent(Event(id = 1, title = "Birthday party", date = "2030-05-01", time = "10:00")) }
            rule.waitForText("No favorite events found.\nAdd some to see them here!")
            // The filter stays on, so Dentist is still hidden.
            rule.onNodeWithText("Dentist").assertDoesNotExist()

            // A second tap turns the filter off.
            clickBookmark()
            rule.waitForText("ALL EVENTS")
            rule.waitForText("Dentist")
            rule.onNodeWithText("Birthday party").assertExists()
        }
    }

    @Test
    fun titleTapAsksBeforeDeletingEveryEvent() {
        rule.launchHome(Event(title = "Dentist", date = "2029-01-01", time = "09:30")).use {
            // Tapping the title asks for confirmation before deleting.
            rule.onNodeWithText("ALL EVENTS").performClick()
            rule.onNodeWithText("Cancel").performClick()
            rule.waitForIdle()
            rule.onNodeWithText("Dentist").assertExists()
            // Cancelling deletes nothing and leaves the profession set by launchHome at 1.
            assertEquals(1, UserPreferences.getUserProfession())

            rule.onNodeWithText("ALL EVENTS").performClick()
            rule.onNodeWithText("Delete").performClick()
            // Confirming removes every event.
            gone("Dentist")
        }
    }

    @Test
    fun emptyListShowsTheEmptyMessage() {
        rule.launchHome().use {
            // No events are stored, so the empty-list message shows.
            rule.waitForText("There are no events to display. Click on the + button to add a new event.")
        }
    }
}
