/*
 * Drives the counter home-screen widget under Robolectric. Widgets are bound through the shadow
 * AppWidgetManager, the receiver is sent enable, update and disable broadcasts, and the drawn
 * RemoteViews are checked by comparing their bitmaps with ones rendered by textAsBitmap. Each test
 * saves events through the Koin repository and stores the chosen event id in the widget's Glance
 * preferences under event_of_widget_<id>. It then makes the widget redraw and polls with waitUntil
 * until the expected images appear. WorkManager is replaced with a synchronous test instance
 * before each test, and Koin is stopped after it.
 */
package com.quarorio.tallytimer.ui.os_widget

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.testing.SynchronousExecutor
import com.quarorio.tallytimer.MainActivity
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.TallyTimerApp
import com.quarorio.tallytimer.common.utility.formatDate
import com.quarorio.tallytimer.common.utility.textAsBitmap
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.domain.repository.EventRepository
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowAlarmManager

// The home-screen widget, bound as a launcher binds it and rendered by Glance into RemoteViews
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CounterWidgetTest {
    /**
     * An empty rule: activities come only from ActivityScenario, and the rule finds their Compose
     * nodes.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<TallyTimerApp>()
    /**
     * Broadcasts are made explicit with this component so only CounterWidgetReceiver gets them.
     */
    private val receiver = ComponentName(context, CounterWidgetReceiver::class.java)

    /**
     * Installed before any widget update so Glance's session work runs on the synchronous
     * executor.
     */
    @Before
    fun setUp() = initWidgetWork(context)

    @After
    fun tearDown() = stopKoin()

    @Test
    fun storedEventsShowTheirCountdownAndTheMinuteAlarmRebuildsEveryWidget() {
        // The extra 12 hours keep the target well inside the tenth day, so a Day count still reads
        // 10 after HH:mm drops the seconds and time passes during the test.
        val future = saveEvent(context, "Moon Trip", LocalDateTime.now().plusDays(10).plusHours(12), timeUnit = "Day")
        val past = saveEvent(context, "Old Party", LocalDateTime.now().minusDays(2))
        // Two widgets of the same provider, with consecutive ids from nextWidgetId.
        val (first, second) = bindCounterWidget(context) to bindCounterWidget(context)

        // The first widget placed: no exact-alarm permission yet, so the receiver asks for it
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(receiver))
        // Broadcasts are delivered on the main looper, so it is idled before the result is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(context).nextStartedActivity?.action)

        // The system's update, with the permission granted and no event picked yet
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Read before the update so the alarm's distance from now can be bounded.
        val before = Calendar.getInstance().timeInMillis
        context.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(receiver)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(first, second))
        )
        // No state is stored yet, so neither widget has an event to show.
        waitUntil("both widgets show Event Not Found") {
            widgetShows(context, first, NOT_FOUND) && widgetShows(context, second, NOT_FOUND)
        }
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // peekNextScheduledAlarm leaves the alarm in place, so it can be fired later.
        val alarm = alarms.peekNextScheduledAlarm()!!
        // E.g. before 30 s into a minute gives a trigger at the next whole minute: 30,000 ms away
        // and divisible by 60,000.
        assertTrue(
            "the next alarm is set for the start of the next minute",
            alarm.triggerAtTime % 60_000 == 0L && alarm.triggerAtTime - before in 1..60_000
        )

        // Events picked for both, then the minute's alarm goes off
        storeWidgetEvent(context, first, future.id!!)
        // The second widget gets the past event so both the countdown and the Time's Up layouts
        // are checked in one rebuild.
        storeWidgetEvent(context, second, past.id!!)
        // Firing runs the alarm's operation, which must redraw every bound widget from its stored
        // event.
        alarms.fireAlarm(alarm)
        waitUntil("the widgets show their events") {
            // The texts, trailing spaces included, must match the widget's strings exactly, since
            // only equal bitmaps count.
            widgetShows(context, first, title(future)) && widgetShows(context, first, countdown("10 Days")) &&
                widgetShows(context, second, title(past)) && widgetShows(context, second, label("Time's Up!")) &&
                widgetShows(context, second, countdown(formatDate(past.date) + " "))
        }

        // The last widget removed: the minute's alarm is cancelled, not set again
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(receiver))
        // Idling delivers the disable broadcast before the alarm is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun mostRecentEntryShowsTheNextEventAndATapOpensItInTheApp() {
        // An event already past and a farther future one, so the most recent entry must pick the
        // nearest upcoming event: Next Up, 3 days away.
        saveEvent(context, "Old Party", LocalDateTime.now().minusDays(2))
        saveEvent(context, "Far Away", LocalDateTime.now().plusDays(30))
        val next = saveEvent(context, "Next Up", LocalDateTime.now().plusDays(3).plusHours(12), timeUnit = "Day")
        val widgetId = bindCounterWidget(context)
        storeWidgetEvent(context, widgetId, MOST_RECENT_EVENT)

        // Redraws through CounterWidget directly rather than through a broadcast.
        updateWidget(context, widgetId)
        waitUntil("the widget shows the next event") {
            widgetShows(context, widgetId, title(next)) && widgetShows(context, widgetId, countdown("3 Days"))
        }

        clickWidget(context, widgetId)
        val opened = shadowOf(context).nextStartedActivity!!
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        // The tap's intent carries the event's id and title as extras for MainActivity.
        assertEquals(next.id, opened.getIntExtra("key_event_id", -1))
        assertEquals("Next Up", opened.getStringExtra("key_event_title"))
    }

    @Test
    fun unknownEventShowsNotFoundAndATapOpensThatWidgetsConfiguration() {
        val widgetId = bindCounterWidget(context)
        // No event is saved in this test, so 4242 matches none.
        storeWidgetEvent(context, widgetId, 4242)

        updateWidget(context, widgetId)
        waitUntil("the widget shows Event Not Found") { widgetShows(context, widgetId, NOT_FOUND) }

        clickWidget(context, widgetId)
        val opened = shadowOf(context).nextStartedActivity!!
        assertEquals(WidgetConfigActivity::class.java.name, opened.component?.className)
        // The configuration is opened for this same widget, so its pick is stored for it.
        assertEquals(widgetId, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }

    @Test
    fun savingOrDeletingAnEventRedrawsItsWidget() {
        val event = saveEvent(context, "Moon Trip", LocalDateTime.now().plusDays(10).plusHours(12), timeUnit = "Day")
        val widgetId = bindCounterWidget(context)
        storeWidgetEvent(context, widgetId, event.id!!)
        context.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(receiver)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId))
        )
        waitUntil("the widget shows the event") { widgetShows(context, widgetId, title(event)) }
        // Ends the session so the edits below produce fresh updates.
        endWidgetSessions()

        // Opened on the event as a tap on the widget does
        ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java).putExtra("key_event_id", event.id!!)).use {
            // Details buttons: back, delete, then bookmark, share, edit
            rule.onAllNodes(hasClickAction())[4].performClick()
            // The first editable field on the edit screen takes the new title.
            rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("Mars Trip")
            // Create screen buttons: back, save
            rule.onAllNodes(hasClickAction())[1].performClick()
            // The edit screen is gone once the save has finished and navigated back.
            rule.waitUntil(10_000) { rule.onAllNodesWithText("EDIT EVENT").fetchSemanticsNodes().isEmpty() }
            // No widget call is made here: saving the event alone must redraw the widget.
            waitUntil("the widget shows the new title") { widgetShows(context, widgetId, title(event.copy(title = "Mars Trip"))) }
            // The session is ended again so the delete's update isn't skipped.
            endWidgetSessions()

            // On the details screen the second clickable node is delete; "Delete" then confirms
            // it.
            rule.onAllNodes(hasClickAction())[1].performClick()
            rule.onNodeWithText("Delete").performClick()
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Mars Trip").fetchSemanticsNodes().isEmpty() }
            // The widget still points at the deleted id, so it falls back to Event Not Found.
            waitUntil("the widget shows Event Not Found") { widgetShows(context, widgetId, NOT_FOUND) }
        }
    }

    // Glance keeps a widget's session 45 s or more after it draws, and a running session skips an update whose
    // state is unchanged, so the session is ended here as that time would
    private fun endWidgetSessions() {
        // Cancelling the work ends every Glance session; idling lets the cancellation finish on
        // the main looper.
        WorkManager.getInstance(context).cancelAllWork()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Size and font must equal the widget's own, or the rendered bitmaps differ and never match.
     */
    private fun title(event: Event) = TextImage(event.title + " ", 16, R.font.product_sans_regular)
    private fun countdown(text: String) = TextImage(text, 16, R.font.barlow_extra_bold)
    private fun label(text: String) = TextImage(text, 12, R.font.product_sans_bold)
}

// A text the widget draws as a bitmap through textAsBitmap
private data class TextImage(val text: String, val sizeSp: Int, val font: Int)

/**
 * What a widget draws when its stored id matches no event, or none is stored.
 */
private val NOT_FOUND = TextImage("Event Not Found", 12, R.font.product_sans_bold)

// Glance runs its sessions as WorkManager work. work-testing 2.9.1's WorkManagerTestInitHelper doesn't run
// against work-runtime 2.10.0 (InstantiationError: StartStopTokens), so the test WorkManager is made as 2.10's does.
private fun initWidgetWork(context: Context) {
    val sync = SynchronousExecutor()
    val config = Configuration.Builder().setExecutor(sync).setTaskExecutor(sync).build()
    /**
     * setDelegate makes WorkManager.getInstance return this instance, whose work runs on the
     * calling thread.
     */
    WorkManagerImpl.setDelegate(TestWorkManagerImpl(context, config, WorkManagerTaskExecutor(sync)))
}

/**
 * Stores the event with its time cut to minutes, then reads it back to get the id the repository
 * assigned.
 */
private fun saveEvent(context: Context, title: String, at: LocalDateTime, timeUnit: String = "auto"): Event {
    val repository = GlobalContext.get().get<EventRepository>()
    return runBlocking {
        repository.upsertEvent(
            Event(
                title = title, timeUnit = timeUnit,
                date = at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
                time = at.format(DateTimeFormatter.ofPattern("HH:mm"))
            )
        )
        // single fails if no event or more than one event has this title, so titles within a test
        // must be unique.
        repository.getAllEventsWithReminders(false).first().data!!.single { it.title == title }
    }
}

/**
 * Top-level, so ids keep rising across tests in the same process and are never reused there.
 */
private var nextWidgetId = 41

// Binds a widget of CounterWidgetReceiver's provider, as a launcher does when the user places one
private fun bindCounterWidget(context: Context): Int {
    val manager = shadowOf(AppWidgetManager.getInstance(context))
    val info = AppWidgetProviderInfo().apply {
        provider = ComponentName(context, CounterWidgetReceiver::class.java)
        initialLayout = R.layout.widget_layout
    }
    // The provider is installed only once, so binding a second widget doesn't add a duplicate.
    if (AppWidgetManager.getInstance(context).installedProviders.isEmpty()) manager.addInstalledProvider(info)
    // Returns the current id and then increments it: the first call gives 41, the next 42.
    return nextWidgetId++.also { manager.bindAppWidgetId(it, info.provider) }
}

/**
 * Glance keys its state by GlanceId, so the AppWidget id is mapped first.
 */
private fun glanceIdOf(context: Context, widgetId: Int) = GlanceAppWidgetManager(context).getGlanceIdBy(widgetId)

/**
 * Writes the event id into the widget's Glance preferences, where the widget looks up its event.
 */
private fun storeWidgetEvent(context: Context, widgetId: Int, eventId: Int) = runBlocking {
    updateAppWidgetState(context, glanceIdOf(context, widgetId)) {
        it[intPreferencesKey("event_of_widget_$widgetId")] = eventId
    }
}

private fun updateWidget(context: Context, widgetId: Int) = runBlocking {
    CounterWidget().update(context, glanceIdOf(context, widgetId))
}

// Glance composes on the main looper and Room answers on its own threads, so both are given time
private fun waitUntil(what: String, condition: () -> Boolean) {
    // A 20-second deadline. The condition is checked before each wait, so a widget already drawn
    // costs no waiting.
    val end = System.nanoTime() + Duration.ofSeconds(20).toNanos()
    while (!condition()) {
        check(System.nanoTime() < end) { "timed out waiting until $what" }
        // Runs 50 ms of main-looper time for Glance, then sleeps 10 ms of real time for Room's
        // threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

private fun widgetShows(context: Context, widgetId: Int, image: TextImage): Boolean {
    // Until the widget has been drawn there is no view, which counts as not shown.
    val view = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId) ?: return false
    // Rendered in white the same way the widget renders its text, so sameAs can compare the
    // pixels.
    val expected = context.textAsBitmap(image.text, image.sizeSp.sp, Color.White, font = image.font)
    return view.bitmaps().any { it.sameAs(expected) }
}

/**
 * Collects the bitmaps of every ImageView, depth-first through nested groups.
 */
private fun View.bitmaps(): List<Bitmap> = when (this) {
    is ImageView -> listOfNotNull((drawable as? BitmapDrawable)?.bitmap)
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).bitmaps() }
    else -> emptyList()
}

// Taps the widget where it handles clicks
private fun clickWidget(context: Context, widgetId: Int) {
    // The first view with a click listener, checking a view before its children.
    fun View.clickable(): View? =
        if (hasOnClickListeners()) this else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).clickable() } }
    // Fails the test if nothing in the widget handles clicks.
    shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).clickable()!!.performClick()
    // Idling lets the click's intent be sent, so the started activity can be read.
    shadowOf(Looper.getMainLooper()).idle()
}

