/*
 * Drives MainActivity from the create screen through Show Advanced into the online gallery, with
 * the app's own HttpClient redirected to a local HTTP process started for each test. setUp starts
 * that process, reads its port from the first output line and installs the redirect before any
 * activity launches. tearDown stops Koin and ends the process. openGallery launches the activity,
 * steps past the splash, types a title and opens the gallery, then runs the test body inside the
 * scenario. One test follows a picked photo into the saved event's picture; the other walks the
 * no-match, empty-query and failed-search messages.
 */
package com.quarorio.tallytimer

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quarorio.tallytimer.data.local.EventDao
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestPipeline
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// Create screen -> Show Advanced -> Online Gallery against the Unsplash stand-in (stubs/unsplash), run as a subprocess.
// The waits are long because the HTTP calls and the download run on real threads of a shared machine.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnlineGalleryTest {
    /**
     * An empty compose rule launches nothing itself; openGallery launches MainActivity through
     * ActivityScenario and the rule then finds its composition.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<TallyTimerApp>()
    /**
     * Set in setUp and destroyed in tearDown. The second test also destroys it midway, and the
     * later destroy and waitFor then return at once because the process has already exited.
     */
    private lateinit var standIn: Process

    @Before
    fun setUp() {
        // Runs the Java source file directly with the running JDK's java launcher; error output is
        // merged into stdout so a start-up failure appears in the line read below.
        standIn = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/unsplash/UnsplashStandIn.java", "0")
            .redirectErrorStream(true).start()
        // readLine blocks until the process prints a line or closes its output, and returns null
        // if it exited without printing anything.
        val firstLine = standIn.inputStream.bufferedReader().readLine()
        // Any line that is not a number, or a null line, fails the test with that line in the
        // message instead of a later connection error.
        val port = firstLine?.toIntOrNull() ?: error("Unsplash stand-in did not start: $firstLine")
        // unsplash.xml names 127.0.0.1:8089; the app's own HttpClient is sent to the stand-in's free port instead
        GlobalContext.get().get<HttpClient>().requestPipeline.intercept(HttpRequestPipeline.Before) { context.url.port = port }
        returningUser(1)
    }

    @After
    fun tearDown() {
        // Stops the global Koin context that setUp took the HttpClient from, so the next test's
        // application can start a fresh one.
        stopKoin()
        standIn.destroy()
        // Waiting for exit means the process no longer holds its port when the next test starts
        // another.
        standIn.waitFor()
    }

    @Test
    fun photoFoundByTitleBecomesTheSavedEventsPicture() = openGallery("Mountain trip \uD83C\uDFD4") {
        // Waits up to 30 s because the search runs on real threads; only then can the result count
        // be checked.
        waitForText("Kenji Mori")
        rule.onAllNodesWithText("Kenji Mori").assertCountEquals(1) // only the mountain photo matches the title
        // Picking the first thumbnail returns to the create screen, which the NEW EVENT wait
        // confirms before saving.
        rule.onAllNodesWithContentDescription("Event Thumbnail")[0].performClick()
        waitForText("NEW EVENT")
        // index 1 counts the clickable nodes that share a parent with the NEW EVENT text, in
        // semantics order.
        button(next = "NEW EVENT", index = 1).performClick() // save
        // singleOrNull yields null while no event is stored, so waitFor keeps polling the DAO's
        // first emission until the save has landed.
        val saved = waitFor { runBlocking { GlobalContext.get().get<EventDao>().getAllEventsWithRemindersFlow().first() }.singleOrNull() }
        val thumbnail = Uri.parse(saved.event.thumbnail)
        // Everything before IMG_ must be the provider's files/ root, so the picture was written to
        // filesDir under a generated IMG_ name.
        assertEquals("content://com.quarorio.tallytimer.provider/files/", thumbnail.toString().substringBefore("IMG_"))
        // The URI's last segment is the file name, and that file must exist in filesDir with
        // content.
        assertTrue(File(app.filesDir, thumbnail.lastPathSegment!!).length() > 0)
        // Reading back through the content resolver checks that the provider serves the file and
        // that it decodes as an image.
        val image = app.contentResolver.openInputStream(thumbnail)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(0xFF6B8FB3.toInt(), image.getPixel(0, 0)) // the colour of the stand-in's mountain-trip-06 image
    }

    @Test
    fun noMatchEmptyQueryAndFailedSearchShowTheirMessages() = openGallery("Mountain trip") {
        waitForText("Kenji Mori")
        // Replacing the text and sending the IME action starts a new search for zzz.
        rule.onNode(hasSetTextAction()).performTextReplacement("zzz")
        rule.onNode(hasSetTextAction()).performImeAction()
        // The no-match message shows the query upper-cased inside quotes.
        waitForText("NO PHOTOS FOUND FOR \"ZZZ\"")
        // With the field emptied, refresh asks for a search term instead of searching.
        rule.onNode(hasSetTextAction()).performTextReplacement("")
        button(next = "PHOTO BY UNSPLASH", index = 1).performClick() // refresh
        waitForText("Please enter the type of\nimage you want to search for")
        // Once the process is gone, the next request cannot connect, so the gallery must show its
        // load-failure message.
        standIn.destroy()
        standIn.waitFor()
        rule.onNode(hasSetTextAction()).performTextReplacement("mountain")
        rule.onNode(hasSetTextAction()).performImeAction()
        waitForText("COULD NOT LOAD PHOTOS, PLEASE TRY AGAIN")
    }

    /**
     * use closes the scenario even if then() throws, and its result becomes the test function's
     * result.
     */
    private fun openGallery(title: String, then: () -> Unit) =
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java)).use {
            // The clock is stepped by hand over the 3.5 s splash, then handed back to auto-advance
            // so the waits below move Compose time.
            rule.mainClock.autoAdvance = false
            rule.mainClock.advanceTimeBy(3500) // splash
            rule.mainClock.autoAdvance = true
            // + is the bottom menu's icon button, after the list's buttons
            rule.onAllNodes(unlabelled).onLast().performClick()
            // onNode needs exactly one text field, the title, which the gallery later takes as its
            // first query.
            rule.onNode(hasSetTextAction()).performTextReplacement(title)
            // performScrollTo brings each button into view first; the gallery button's label is
            // split over two lines.
            rule.onNodeWithText("SHOW ADVANCED").performScrollTo().performClick()
            rule.onNodeWithText("ONLINE\nGALLERY").performScrollTo().performClick()
            then()
        }

    /**
     * Selects the index-th clickable node that has a sibling carrying the text next, which finds
     * icon buttons that have no label of their own.
     */
    private fun button(next: String, index: Int): SemanticsNodeInteraction =
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText(next)))[index]

    /**
     * Polls the semantics tree for up to 30 s and throws a timeout if the text never appears.
     */
    private fun waitForText(text: String) = rule.waitUntil(30_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Keeps the last value the condition produced, so the caller gets the object itself. found!!
     * cannot fail, because waitUntil returns only after a non-null value was stored.
     */
    private fun <T : Any> waitFor(value: () -> T?): T {
        var found: T? = null
        rule.waitUntil(30_000) { value().also { found = it } != null }
        return found!!
    }
}
