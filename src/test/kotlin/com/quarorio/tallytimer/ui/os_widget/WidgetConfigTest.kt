/*
 * Checks the widget's configuration activity. It is launched for a result with EXTRA_APPWIDGET_ID
 * and lists stored events under a Most Recent Event entry. A pick finishes it with RESULT_OK,
 * stores the event id in the widget's Glance preferences and has the widget drawn. Before each
 * test, setUp installs a synchronous test WorkManager and binds widget 77, as a launcher would.
 * The close button and a launch with no widget id both end with RESULT_CANCELED.
 */
package com.quarorio.tallytimer.ui.os_widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.testing.SynchronousExecutor
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.TallyTimerApp
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.domain.repository.EventRepository
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// The widget's configuration screen, started by the launcher with the id of the widget being placed
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetConfigTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<TallyTimerApp>()
    /**
     * Captured once, so the same shadow both binds the widget in setUp and returns its drawn view.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))
    /**
     * A fixed id, bound in setUp before any configuration is launched.
     */
    private val widgetId = 77

    @Before
    fun setUp() {
        // Glance draws the widget in WorkManager work. work-testing 2.9.1's WorkManagerTestInitHelper doesn't run
        // against work-runtime 2.10.0 (InstantiationError: StartStopTokens), so the test WorkManager is made as 2.10's is.
        val sync = SynchronousExecutor()
        val config = Configuration.Builder().setExecutor(sync).setTaskExecutor(sync).build()
        WorkManagerImpl.setDelegate(TestWorkManagerImpl(context, config, WorkManagerTaskExecutor(sync)))
        // The launcher binds the widget before it starts the configuration
        val info = AppWidgetProviderInfo().apply {
            provider = ComponentName(context, CounterWidgetReceiver::class.java)
            initialLayout = R.layout.widget_layout
        }
        widgets.addInstalledProvider(info)
        // The widget is bound first, so the pick has a GlanceId to store its state under.
        widgets.bindAppWidgetId(widgetId, info.provider)
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun pickedEventIsStoredForTheWidgetWhichThenShowsIt() {
        saveEvent("Alpha Party", LocalDateTime.now().plusDays(3))
        // Alpha is earlier and Beta is the one picked, so the stored id must be Beta's, not the
        // first event's.
        val beta = saveEvent("Beta Launch", LocalDateTime.now().plusDays(12))

        configure(widgetId).use { scenario ->
            // The cards count down every second, so the clock is driven by hand
            rule.mainClock.autoAdvance = false
            waitUntil("the events are listed") {
                // With auto-advance off, each poll moves the clock one frame so the list can
                // compose.
                rule.mainClock.advanceTimeByFrame()
                rule.onAllNodesWithText("Beta Launch").fetchSemanticsNodes().isNotEmpty()
            }
            val mostRecentTop = rule.onNodeWithText("Most Recent Event").fetchSemanticsNode().boundsInRoot.top
            val alphaTop = rule.onNodeWithText("Alpha Party").fetchSemanticsNode().boundsInRoot.top
            // A smaller top means it appears higher on screen.
            assertTrue("the most recent entry comes first", mostRecentTop < alphaTop)
            rule.onNodeWithText("Beta Launch").performClick()

            // The scenario's result is read after the pick, which must have finished the activity
            // with OK.
            assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
            assertEquals(widgetId, scenario.result.resultData.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        }
        // The widget is drawn from the stored state: an event's picture, not "Event Not Found"
        waitUntil("the widget shows an event") {
            // A view described as Event Thumbnail is expected only when an event is drawn.
            widgets.getViewFor(widgetId)?.let { view ->
                ArrayList<View>().also { view.findViewsWithText(it, "Event Thumbnail", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
            }.orEmpty().isNotEmpty()
        }
        val state = runBlocking {
            val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(widgetId)
            getAppWidgetState<Preferences>(context, PreferencesGlanceStateDefinition, glanceId)
        }
        // The pick must be stored under the same per-widget key the widget reads.
        assertEquals(beta.id, state[intPreferencesKey("event_of_widget_$widgetId")])
    }

    @Test
    fun closeButtonAndMissingWidgetIdCancel() {
        configure(widgetId).use { scenario ->
            rule.onNodeWithContentDescription("Back").performClick()
            // Checked inside onActivity, on the main thread, while the activity still exists.
            scenario.onActivity { assertTrue("the close button closes the screen", it.isFinishing) }
            assertEquals(Activity.RESULT_CANCELED, scenario.result.resultCode)
        }

        // With no widget id there is nothing to configure, so the screen must cancel.
        configure(null).use { scenario ->
            assertEquals(Activity.RESULT_CANCELED, scenario.result.resultCode)
        }
    }

    private fun configure(widgetId: Int?) = ActivityScenario.launchActivityForResult<WidgetConfigActivity>(
        Intent(context, WidgetConfigActivity::class.java).apply {
            // A null id leaves the extra out entirely.
            widgetId?.let { putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it) }
        }
    )

    private fun saveEvent(title: String, at: LocalDateTime): Event {
        val repository = GlobalContext.get().get<EventRepository>()
        return runBlocking {
            repository.upsertEvent(
                Event(
                    title = title,
                    date = at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
                    time = at.format(DateTimeFormatter.ofPattern("HH:mm"))
                )
            )
            // Reads the event back by title to get its assigned id; titles must be unique for
            // single to succeed.
            repository.getAllEventsWithReminders(false).first().data!!.single { it.title == title }
        }
    }

    // Room and the widget's session answer on other threads and on the main looper
    private fun waitUntil(what: String, condition: () -> Boolean) {
        // 20 seconds in nanoseconds.
        val end = System.nanoTime() + 20_000_000_000
        while (!condition()) {
            check(System.nanoTime() < end) { "timed out waiting until $what" }
            // Gives the main looper 50 ms of time, then sleeps 10 ms so other threads can answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }
}
