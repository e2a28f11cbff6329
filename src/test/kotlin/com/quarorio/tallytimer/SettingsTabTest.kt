/*
 * Launches Home through rule.launchHome, switches to the Settings tab and checks that each row
 * writes UserPreferences and shows its effect straight away. click waits for idle after each tap,
 * so the next lookup sees the recomposed tree. scrollSettingsToEnd comes before the lower rows.
 * The tests cover layout and event order applied to the list, profession selection, the link rows'
 * intents and the version text. They also cover clear cache, whose confirm wipes events and
 * preferences and restarts the activity, and dark appearance, checked through a drawn pixel.
 */
package com.quarorio.tallytimer

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import com.quarorio.tallytimer.common.utility.UserPreferences
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.domain.repository.EventRepository
import kotlinx.coroutines.flow.first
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
import org.robolectric.annotation.GraphicsMode

// The Settings tab of Home, from the launch of MainActivity
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsTabTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The started intents in the link and clear-cache tests are read from this application's
     * shadow.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun tearDown() = stopKoin()

    /**
     * Looked up on every call instead of held, so it always comes from the Koin context that is
     * current.
     */
    private fun repository() = GlobalContext.get().get<EventRepository>()

    private fun click(text: String) {
        // waitForIdle lets the click's recomposition, or a dialog it opens, settle before the next
        // lookup.
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
    }

    private fun scrollAndClick(text: String) {
        // Scrolls the row into the viewport first, because a click on a node off screen may not
        // reach it.
        rule.onNodeWithText(text).performScrollTo()
        click(text)
    }

    // to the end, past the spacer, so the last rows are clear of the bottom bar
    private fun scrollSettingsToEnd() {
        // Asking to scroll by 10 000 px is more than the column can move, so it stops at its end.
        rule.onNode(hasScrollAction()).performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 10_000f) }
        rule.waitForIdle()
    }

    private fun openSettings() = click("Settings")

    @Test
    fun layoutAndEventOrderDialogsSaveAndApplyAtOnce() {
        rule.launchHome(
            Event(title = "Meeting", date = "2029-01-01", time = "09:30"),
            Event(title = "Birthday", date = "2030-05-01", time = "10:00"),
        ).use {
            openSettings()
            click("Layout")
            click("Grid")
            // The choice is stored as soon as it is picked in the dialog, not when Settings is
            // left.
            assertEquals("Grid", UserPreferences.getLayout())
            // The Layout row now shows the chosen value next to its title.
            rule.onNode(hasText("Layout")).assert(hasText("Grid"))

            click("Event Order")
            click("Date & Time")
            assertEquals("Date & Time", UserPreferences.getEventOrder())
            rule.onNode(hasText("Event Order")).assert(hasText("Date & Time"))

            click("Events")
            rule.waitForText("Meeting")
            val meeting = rule.onNode(hasText("Meeting"))
            meeting.assert(!hasText("JANUARY", substring = true)) // a grid card
            // the earlier date comes first: left in the first grid row
            assertTrue(meeting.fetchSemanticsNode().boundsInRoot.left < rule.onNode(hasText("Birthday")).fetchSemanticsNode().boundsInRoot.left)
        }
    }

    @Test
    fun professionRowOpensSelectionWhichSavesAndGoesBack() {
        rule.launchHome().use {
            openSettings()
            click("Profession")
            // General is selected when the selection opens, matching the profession stored at the
            // start.
            rule.onNodeWithText("General", substring = true).assertIsSelected()
            click("Teacher \uD83C\uDF4E")
            click("Continue")
            // The selection is stored as the number 5 and read back through getUserProfession.
            assertEquals(5, UserPreferences.getUserProfession())
            rule.onNode(hasText("Profession")).assert(hasText("Teacher \uD83C\uDF4E"))
        }
    }

    @Test
    fun linkRowsStartTheirIntentsAndTheVersionComesFromThePackage() {
        rule.launchHome().use {
            openSettings()
            scrollSettingsToEnd()
            // Each call returns the next intent started since the previous one, so every click is
            // checked against its own intent; a null result fails the access that follows.
            val started = { shadowOf(app).nextStartedActivity }
            scrollAndClick("FAQs")
            assertEquals("https://countdown.example/faq", started().dataString)
            scrollAndClick("Follow us on Instagram")
            started().let {
                assertEquals(Intent.ACTION_VIEW, it.action)
                assertTrue(it.dataString!!.startsWith("http://instagram.com/"))
            }
            scrollAndClick("Check for Updates")
            // The update and rate rows both open the store page for this package.
            assertEquals("market://details?id=${app.packageName}", started().dataString)
            scrollAndClick("Rate TallyTimer")
            assertEquals("market://details?id=${app.packageName}", started().dataString)
            scrollAndClick("Share App")
            started().let {
                // Share goes through a chooser, and the wrapped intent carries the store link for
                // this package as its text.
                assertEquals(Intent.ACTION_CHOOSER, it.action)
                @Suppress("DEPRECATION")
                val share = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", share.getStringExtra(Intent.EXTRA_TEXT))
            }
            // The version row is matched by substring, so only its leading text is fixed.
            rule.onNodeWithText("Version 1.0", substring = true).performScrollTo().assertExists()
        }
    }

    @Test
    fun clearCacheAsksThenDeletesEventsAndPreferencesAndRestarts() {
        rule.launchHome(Event(title = "Meeting", date = "2029-01-01", time = "09:30")).use { scenario ->
            openSettings()
            scrollSettingsToEnd()
            click("Clear Cache")
            click("Cancel")
            // Cancelling leaves preferences untouched, so the profession is still 1.
            assertEquals(1, UserPreferences.getUserProfession())

            click("Clear Cache")
            rule.onNodeWithText("Are you sure you want to delete all events?", substring = true).assertExists()
            var finishing = false
            rule.onNodeWithText("Continue").performClick()
            // isFinishing is read on the main thread through onActivity; true means the activity
            // closed itself for the restart.
            scenario.onActivity { finishing = it.isFinishing }
            assertTrue(finishing)
            assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
            // The profession drops to 0, below the starting value of 1, so preferences were
            // cleared and not merely reset.
            assertEquals(0, UserPreferences.getUserProfession())
            // Event deletion finishes in the background, so the count is polled up to 100 times,
            // 50 ms apart, draining the main looper each time. events starts at 1, so the assert
            // fails if the count never reaches zero.
            var events = 1
            for (i in 1..100) {
                shadowOf(Looper.getMainLooper()).idle()
                events = runBlocking { repository().getAllEventsWithReminders(false).first().data!!.size }
                if (events == 0) break
                Thread.sleep(50)
            }
            assertEquals(0, events)
        }
    }

    /**
     * Native graphics mode makes view.draw produce real pixels, which the colour check below
     * depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun appearanceSettingThemesTheApp() {
        rule.launchHome().use { scenario ->
            openSettings()
            click("Appearance")
            click("Dark")
            assertEquals("Dark", UserPreferences.getAppearance())
            click("Events")
            // Window bounds match the decor view's bitmap, which is drawn from the window's
            // origin.
            val box = rule.onNode(hasSetTextAction()).fetchSemanticsNode().boundsInWindow
            var pixel = 0
            scenario.onActivity {
                val view = it.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The pixel is sampled 3 px in from the box's right edge at mid-height.
                pixel = bitmap.getPixel(box.right.toInt() - 3, box.center.y.toInt())
            }
            // the search box is drawn in the theme's surface colour, dark here though the system is light
            assertEquals(0xFF1E1E1E.toInt(), pixel)
        }
    }
}
