package com.quarorio.tallytimer

import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.RunnableScheduler
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.testing.SynchronousExecutor
import com.quarorio.tallytimer.common.utility.NotifyWorker
import com.quarorio.tallytimer.common.utility.Resource
import com.quarorio.tallytimer.data.local.EventDao
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.data.model.Reminder
import com.quarorio.tallytimer.domain.repository.EventRepository
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// A reminder saved through the repository is scheduled with WorkManager and, when its work runs, NotifyWorker
// posts the event's notification on the app's channel, its tap intent carrying that event's id.
@RunWith(RobolectricTestRunner::class)
class ReminderNotificationTest {
    private val context = ApplicationProvider.getApplicationContext<TallyTimerApp>()
    private val repository by lazy { GlobalContext.get().get<EventRepository>() }
    private val notificationManager by lazy { context.getSystemService(NotificationManager::class.java)!! }

    // work-testing 2.9.1's TestDriver fails on work-runtime 2.10 (InstantiationError: StartStopTokens), so the test
    // builds WorkManager's own test instance with a clock it can move on and keeps the starts it delays
    private var clockAhead = 0L
    private val delayedStarts = CopyOnWriteArrayList<Runnable>()

    @Before
    fun setUp() {
        val configuration = Configuration.Builder()
            .setExecutor(SynchronousExecutor()).setTaskExecutor(SynchronousExecutor())
            .setClock { System.currentTimeMillis() + clockAhead }
            .setRunnableScheduler(object : RunnableScheduler {
                override fun scheduleWithDelay(delayInMillis: Long, runnable: Runnable) { delayedStarts += runnable }
                override fun cancel(runnable: Runnable) { delayedStarts -= runnable }
            }).build()
        WorkManagerImpl.setDelegate(TestWorkManagerImpl(context, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)))
    }

    @After
    fun tearDown() {
        WorkManagerImpl.setDelegate(null)
        stopKoin()
    }

    @Test
    fun eachReminderPostsItsEventsNotification() {
        // The countdown below is whole minutes to the event, so don't straddle a minute change while it runs
        if (LocalDateTime.now().second >= 55) Thread.sleep(6000)
        val now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES)
        val inAnHour = now.plusHours(1)
        val party = save("Party", now.plusDays(2).plusMinutes(6), inAnHour)
        val exam = save("Exam", now.minusDays(1), inAnHour)
        val trip = save("Trip", now.plusDays(9), inAnHour, message = "Pack the bags")

        runDueWork(listOf(party, exam, trip).map { it.second!! })

        val posted = shadowOf(notificationManager).allNotifications.associateBy { it.extras.getString(Notification.EXTRA_TITLE) }
        assertEquals(setOf("Party", "Exam", "Trip"), posted.keys)
        assertEquals("02 days 05 minutes until Party starts", posted["Party"]!!.text())
        assertEquals("Exam is now", posted["Exam"]!!.text())
        assertEquals("Pack the bags", posted["Trip"]!!.text())
        for ((title, event) in listOf("Party" to party, "Exam" to exam, "Trip" to trip)) {
            val notification = posted[title]!!
            assertEquals(NotifyWorker.CHANNEL_ID, notification.channelId)
            assertEquals(R.drawable.ic_notification, notification.smallIcon.resId)
            // From API 26 the sound is the channel's, which the Application created
            val channel = notificationManager.getNotificationChannel(notification.channelId)
            assertEquals(Uri.parse("android.resource://${context.packageName}/raw/beep"), channel.sound)
            val tap = shadowOf(notification.contentIntent).savedIntent
            assertEquals(MainActivity::class.java.name, tap.component!!.className)
            assertEquals(event.first, tap.getIntExtra("key_event_id", -2))
            assertEquals(title, tap.getStringExtra("key_event_title"))
        }
    }

    @Test
    fun reminderInThePastSchedulesNothing() {
        val (_, workId) = save("Party", LocalDateTime.now().plusDays(2), LocalDateTime.now().minusMinutes(5))
        assertNull(workId)
        assertTrue(WorkManager.getInstance(context).getWorkInfosByTag(NotifyWorker::class.java.name).get().isEmpty())
    }

    private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val timeFormat = DateTimeFormatter.ofPattern("HH:mm")

    // Saves as the create screen does (the reminder's eventId is -1 there); returns the new event's id and its reminder's work id
    private fun save(title: String, at: LocalDateTime, remindAt: LocalDateTime, message: String = ""): Pair<Int, String?> = runBlocking {
        val reminder = Reminder(title = "Reminder", date = remindAt.format(dateFormat), time = remindAt.format(timeFormat), eventId = -1)
        val event = Event(title = title, date = at.format(dateFormat), time = at.format(timeFormat), notificationMessage = message, reminders = listOf(reminder))
        val result = repository.upsertEvent(event)
        assertTrue(result.message, result is Resource.Success)
        val id = repository.getAllEventsWithReminders(false).first().data!!.single { it.title == title }.id!!
        // Reminder rows as the repository hands them out carry no workId, so it is read from the stored row
        id to GlobalContext.get().get<EventDao>().getEventWithReminders(id)!!.reminders.single().workId
    }

    // Moves WorkManager's clock a day on, starts the delayed work and waits until it has finished
    private fun runDueWork(workIds: List<String>) {
        clockAhead = TimeUnit.DAYS.toMillis(1)
        delayedStarts.forEach { it.run() }
        val workManager = WorkManager.getInstance(context)
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (workIds.all { workManager.getWorkInfoById(UUID.fromString(it)).get()!!.state.isFinished }) return
            Thread.sleep(25)
        }
        throw AssertionError("work $workIds did not finish")
    }

    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()
}
