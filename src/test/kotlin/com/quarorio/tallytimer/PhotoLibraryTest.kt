/*
 * Opens a stored event's details from an id extra, goes to edit and picks the photo-library
 * option. The resulting content request is answered with a PNG file from filesDir, and the event
 * is saved. The stored thumbnail must then be a content URI of the app's provider. It must point
 * at a separate file in filesDir whose bytes equal the picked file, and it must still read after
 * the cache directory is wiped.
 */
package com.quarorio.tallytimer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quarorio.tallytimer.common.utility.Resource
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.domain.repository.EventRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhotoLibraryTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<TallyTimerApp>()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun pickedPhotoIsCopiedToAppFilesAndSavedAsTheEventPicture() {
        val repository = GlobalContext.get().get<EventRepository>()
        // As the only event in the fresh database it is expected to get id 1, which both the
        // launch extra and the final read use.
        runBlocking { repository.upsertEvent(Event(title = "Moon Trip", date = "2031-05-04", time = "10:30")) }
        val picked = File(app.filesDir, "picked.png")
        // A 4x4 single-colour bitmap saved as PNG gives a small real image file to pick.
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
        picked.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val intent = Intent(app, MainActivity::class.java).putExtra("key_event_id", 1)
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            rule.onNodeWithText("Moon Trip").assertExists()
            // Details buttons: back, delete, then bookmark, share, edit
            rule.onAllNodes(hasClickAction())[4].performClick()
            rule.onNodeWithText("EDIT EVENT").assertExists()
            rule.onNodeWithText("SHOW ADVANCED").performScrollTo().performClick()
            rule.onNodeWithText("PHOTO\nLIBRARY").performScrollTo().performClick()

            scenario.onActivity { activity ->
                val request = shadowOf(activity).nextStartedActivityForResult
                assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
                assertEquals("image/*", request.intent.type)
                // Delivers RESULT_OK with the file URI as data to the activity's result callback,
                // as a picker would.
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            }
            // Lets the picked photo reach the screen state before save is tapped.
            rule.waitForIdle()
            // Create screen buttons: back, save
            rule.onAllNodes(hasClickAction())[1].performClick()
            // Room saves on its own threads; the screen closes once it has
            rule.waitUntil(10_000) { rule.onAllNodesWithText("EDIT EVENT").fetchSemanticsNodes().isEmpty() }
        }

        // getEventWithReminders returns a Resource; the cast fails the test unless it is Success.
        val saved = runBlocking { repository.getEventWithReminders(1) } as Resource.Success
        val thumbnail = Uri.parse(saved.data!!.thumbnail)
        assertEquals("content", thumbnail.scheme)
        assertEquals("com.quarorio.tallytimer.provider", thumbnail.authority)
        // The path after /files/ must name a regular file in filesDir, so the copy lives outside
        // the cache.
        assertTrue(File(app.filesDir, thumbnail.path!!.removePrefix("/files/")).isFile)
        // the system may clear the cache under low storage; the event's picture stays
        app.cacheDir.deleteRecursively()
        // After the wipe, the provider must still return exactly the picked bytes, so the file was
        // copied unchanged rather than re-encoded.
        val copy = app.contentResolver.openInputStream(thumbnail)!!.use { it.readBytes() }
        assertArrayEquals(picked.readBytes(), copy)
    }
}
