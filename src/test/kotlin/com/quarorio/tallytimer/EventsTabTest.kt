/*
 * Compose UI tests of Home's Events tab, started through launchHome on a fixed 411 by 891 dp
 * screen so that positions are repeatable. top() compares nodes by the y of their bounds, so a
 * smaller value means higher on screen. The tests cover list order, opening a card's details,
 * bottom-bar navigation with Back, the + button, and the grid layout's countdown.
 */
package com.quarorio.tallytimer

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.quarorio.tallytimer.common.utility.UserPreferences
import com.quarorio.tallytimer.data.model.Event
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The Events tab of Home, from the launch of MainActivity
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class EventsTabTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() = stopKoin()

    /**
     * Fails if the text matches no node or more than one.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun eventsShowNewestFirstAndACardOpensItsDetails() {
        // Birthday is stored second and dated later than Meeting.
        rule.launchHome(
            Event(title = "Meeting", date = "2029-01-01", time = "09:30"),
            Event(title = "Birthday", date = "2030-05-01", time = "10:00"),
        ).use {
            // Birthday sits above Meeting.
            assertTrue(top("Birthday") < top("Meeting"))
            rule.onNodeWithText("Meeting").performClick()
            // Only the details screen shows the time followed by " - ", so waiting for it confirms
            // the navigation.
            rule.waitForText("09:30 - ", substring = true)
            // The Home title is gone, so details replaced Home and is not drawn over it.
            rule.onNodeWithText("ALL EVENTS").assertDoesNotExist()
        }
    }

    @Test
    fun bottomBarSwitchesTabsBackReturnsToEventsAndPlusStartsAnEventDatedNow() {
        // The scenario is kept so Back can be sent to the activity.
        rule.launchHome().use { scenario ->
            rule.onNodeWithText("Settings").performClick()
            rule.waitForIdle()
            // The Settings tab's heading.
            rule.onNodeWithText("CUSTOMIZE YOUR\nEXPERIENCE").assertExists()
            rule.onNodeWithText("ALL EVENTS").assertDoesNotExist()

            // Back goes through the activity's dispatcher, the same path a system Back takes.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.waitForIdle()
            rule.onNodeWithText("ALL EVENTS").assertExists()

            rule.onAllNodes(unlabelled).onLast().performClick() // + in the bottom menu
            rule.waitForIdle()
            // The new-event form starts on today, shown as LocalDate.toString prints it after a
            // fixed prefix.
            rule.onNodeWithText("\uD83D\uDCC5 " + LocalDate.now()).assertExists()
        }
    }

    @Test
    fun gridCardsCountDownLikeListCards() {
        // The layout preference is set before launch, so Home starts in the grid.
        UserPreferences.setLayout("Grid")
        rule.launchHome(Event(title = "Launch", date = "2031-03-01", time = "18:00")).use {
            val card = rule.onNode(hasText("Launch"))
            card.assert(!hasText("MARCH", substring = true)) // a grid card, the list card shows the date
            // The grid card counts down in days but shows no seconds.
            card.assert(hasText("DAYS"))
            card.assert(!hasText("SECONDS"))
        }
    }
}
