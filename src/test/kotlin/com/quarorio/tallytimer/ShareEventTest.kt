/*
 * Checks, under Robolectric with native graphics, that the share button on an event's details
 * screen starts a chooser whose inner send intent carries the promotion text and a content URI to
 * a PNG of the screen. The event is stored through the Koin repository first, MainActivity is
 * opened on it, and the button is clicked by its position. The test clock is then advanced so the
 * capture can finish. The PNG is read back through the content resolver and checked against the
 * window's size.
 */
package com.quarorio.tallytimer

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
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
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareEventTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<TallyTimerApp>()

    /**
     * Koin keeps its container in the process-wide GlobalContext that the repository lookup reads,
     * so it is stopped after each test.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun shareButtonSendsPngOfTheEventScreenThroughFileProvider() {
        runBlocking {
            // The launch passes id 1, so this event is expected to be the first one stored.
            GlobalContext.get().get<EventRepository>()
                .upsertEvent(Event(title = "Moon Trip", date = "2031-05-04", time = "10:30"))
        }
        val intent = Intent(app, MainActivity::class.java).putExtra("key_event_id", 1)
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            rule.onNodeWithText("Moon Trip").assertExists()
            // Buttons: back, delete, then the bottom row bookmark, share, edit
            rule.onAllNodes(hasClickAction())[3].performClick()
            // The app's coroutines run on the test clock: let the capture's frame pass
            rule.mainClock.advanceTimeBy(100)
            rule.waitForIdle()
            // Takes the next intent from Robolectric's record of activities the application
            // started.
            val chooser = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // A chooser wraps the real send intent in EXTRA_INTENT.
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(app.getString(R.string.text_share_promote), send.getStringExtra(Intent.EXTRA_TEXT))
            val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            assertEquals("content", uri.scheme)
            assertEquals("com.quarorio.tallytimer.provider", uri.authority)
            // A path such as /cache/x.png maps to cacheDir/x.png, so the shared file must sit
            // directly in the cache directory.
            assertTrue(File(app.cacheDir, uri.path!!.removePrefix("/cache/")).isFile)
            val bytes = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            // ISO-8859-1 maps each byte to one char, so the first four bytes compare with the PNG
            // signature unchanged.
            assertEquals("\u0089PNG", String(bytes.copyOf(4), Charsets.ISO_8859_1))
            // The picture is the drawn screen: its size, and more than one colour
            val png = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            scenario.onActivity { assertEquals(it.window.decorView.width to it.window.decorView.height, png.width to png.height) }
            val pixels = IntArray(png.width * png.height).also { png.getPixels(it, 0, png.width, 0, 0, png.width, png.height) }
            // A single distinct pixel value would mean a blank, flat image.
            assertTrue(pixels.distinct().size > 1)
            // The actions hidden for the capture are shown again
            rule.onAllNodes(hasClickAction()).assertCountEquals(5)
        }
    }
}
