package com.quarorio.tallytimer

import android.Manifest
import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager

// The rules the onboarding and Events tab jobs rest on: splash routing, event order, search, favourites filter
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeRulesTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun tearDown() = stopKoin()

    private fun repository() = GlobalContext.get().get<EventRepository>()

    private fun launch(profession: Int, vararg events: Event): ActivityScenario<MainActivity> {
        UserPreferences.setUserProfession(profession)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        runBlocking { events.forEach { repository().upsertEvent(it) } }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeBy(5000)
        rule.mainClock.autoAdvance = true
        events.forEach { shown(it.title) }
        return scenario
    }

    private fun shown(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun gone(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    // the bookmark is the topmost clickable node without text
    private fun clickBookmark() {
        val iconOnly = SemanticsMatcher("clickable without text") {
            it.config.contains(SemanticsActions.OnClick) && !it.config.contains(SemanticsProperties.Text) &&
                !it.config.contains(SemanticsProperties.EditableText)
        }
        val nodes = rule.onAllNodes(iconOnly)
        val list = nodes.fetchSemanticsNodes()
        nodes[list.indices.minBy { list[it].boundsInRoot.top }].performClick()
        rule.waitForIdle()
    }

    @Test
    fun newUserWithNotificationsAllowedPicksProfessionAndGoesStraightHome() {
        launch(profession = 0).use { scenario ->
            rule.onNodeWithText("Choose your profession").assertExists()
            rule.onNodeWithText("Teacher", substring = true).performClick()
            rule.onNodeWithText("Continue").performClick()
            rule.waitForIdle()
            assertEquals(5, UserPreferences.getUserProfession())
            rule.onNodeWithText("ALL EVENTS").assertExists()
            // Home's Back leaves the app
            var finishing = false
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); finishing = it.isFinishing }
            assertTrue(finishing)
        }
    }

    @Test
    fun dateAndTimeOrderSortsByDateThenTime() {
        UserPreferences.setEventOrder("Date & Time")
        launch(
            1,
            Event(title = "Launch", date = "2031-03-01", time = "18:00"),
            Event(title = "Exam", date = "2029-06-01", time = "08:00"),
            Event(title = "Concert", date = "2031-03-01", time = "07:00"),
        ).use {
            assertTrue(top("Exam") < top("Concert"))
            assertTrue(top("Concert") < top("Launch"))
        }
    }

    @Test
    fun searchMatchesTitlesIgnoringCase() {
        launch(
            1,
            Event(title = "Birthday party", date = "2030-05-01", time = "10:00"),
            Event(title = "Dentist", date = "2029-01-01", time = "09:30"),
        ).use {
            rule.onNode(hasSetTextAction()).performTextInput("BIRTH")
            gone("Dentist")
            rule.onNodeWithText("Birthday party").assertExists()

            rule.onNode(hasSetTextAction()).performTextReplacement("zzz")
            shown("Search result not found")

            rule.onNodeWithContentDescription("Clear").performClick()
            shown("Dentist")
            rule.onNodeWithText("Birthday party").assertExists()
        }
    }

    @Test
    fun bookmarkTogglesTheFavouritesFilter() {
        launch(
            1,
            Event(title = "Birthday party", date = "2030-05-01", time = "10:00", isFavourite = true),
            Event(title = "Dentist", date = "2029-01-01", time = "09:30"),
        ).use {
            clickBookmark()
            shown("FAVOURITES EVENTS")
            gone("Dentist")
            rule.onNodeWithText("Birthday party").assertExists()

            // the filter follows the database: no favourite left
            runBlocking { repository().upsertEvent(Event(id = 1, title = "Birthday party", date = "2030-05-01", time = "10:00")) }
            shown("No favorite events found.\nAdd some to see them here!")
            rule.onNodeWithText("Dentist").assertDoesNotExist()

            clickBookmark()
            shown("ALL EVENTS")
            shown("Dentist")
            rule.onNodeWithText("Birthday party").assertExists()
        }
    }

    @Test
    fun emptyListShowsTheEmptyMessage() {
        launch(1).use {
            shown("There are no events to display. Click on the + button to add a new event.")
        }
    }
}
