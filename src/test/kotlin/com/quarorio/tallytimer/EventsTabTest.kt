package com.quarorio.tallytimer

import android.Manifest
import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quarorio.tallytimer.common.utility.UserPreferences
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.domain.repository.EventRepository
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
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

// J5: the Events tab of Home, from the launch of MainActivity
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class EventsTabTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() = stopKoin()

    private fun launchHome(vararg events: Event, layout: String = "List"): ActivityScenario<MainActivity> {
        val app = ApplicationProvider.getApplicationContext<Application>()
        UserPreferences.setUserProfession(1)
        UserPreferences.setLayout(layout)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val repository = GlobalContext.get().get<EventRepository>()
        runBlocking { events.forEach { repository.upsertEvent(it) } }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeBy(5000)
        rule.mainClock.autoAdvance = true
        events.forEach { shown(it.title) }
        return scenario
    }

    private fun shown(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    // the + button is the lowest clickable node without text
    private fun clickPlus() {
        val iconOnly = SemanticsMatcher("clickable without text") {
            it.config.contains(SemanticsActions.OnClick) && !it.config.contains(SemanticsProperties.Text) &&
                !it.config.contains(SemanticsProperties.EditableText)
        }
        val nodes = rule.onAllNodes(iconOnly)
        val list = nodes.fetchSemanticsNodes()
        nodes[list.indices.maxBy { list[it].boundsInRoot.top }].performClick()
    }

    @Test
    fun eventsShowNewestFirstAndACardOpensItsDetails() {
        launchHome(
            Event(title = "Meeting", date = "2029-01-01", time = "09:30"),
            Event(title = "Birthday", date = "2030-05-01", time = "10:00"),
        ).use {
            assertTrue(top("Birthday") < top("Meeting"))
            rule.onNodeWithText("Meeting").performClick()
            rule.waitUntil(5_000) { rule.onAllNodesWithText("09:30 - ", substring = true).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText("ALL EVENTS").assertDoesNotExist()
        }
    }

    @Test
    fun bottomBarSwitchesTabsBackReturnsToEventsAndPlusStartsAnEventDatedNow() {
        launchHome().use { scenario ->
            rule.onNodeWithText("Settings").performClick()
            rule.waitForIdle()
            rule.onNodeWithText("CUSTOMIZE YOUR\nEXPERIENCE").assertExists()
            rule.onNodeWithText("ALL EVENTS").assertDoesNotExist()

            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.waitForIdle()
            rule.onNodeWithText("ALL EVENTS").assertExists()

            clickPlus()
            rule.waitForIdle()
            rule.onNodeWithText("\uD83D\uDCC5 " + LocalDate.now()).assertExists()
        }
    }

    @Test
    fun gridCardsCountDownLikeListCards() {
        launchHome(Event(title = "Launch", date = "2031-03-01", time = "18:00"), layout = "Grid").use {
            val card = rule.onNode(hasText("Launch"))
            card.assert(!hasText("MARCH", substring = true)) // a grid card, the list card shows the date
            card.assert(hasText("DAYS"))
            card.assert(!hasText("SECONDS"))
        }
    }
}
