/*
 * Checks that EventRepositoryImpl.upsertEvent writes an event and its reminders into an in-memory
 * Room database, and that it enqueues, cancels or replaces each reminder's WorkManager work to
 * match. setUp installs a WorkManager whose executors run synchronously, so work state can be read
 * as soon as upsertEvent returns. It then builds a fresh database and a repository over its DAO
 * and the app context. Each test drives the repository, then reads rows back through the DAO
 * directly and reads work state through the helpers below.
 */
package com.quarorio.tallytimer

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.testing.SynchronousExecutor
import com.quarorio.tallytimer.common.utility.Resource
import com.quarorio.tallytimer.data.local.AppDatabase
import com.quarorio.tallytimer.data.local.ReminderEntity
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.data.model.Reminder
import com.quarorio.tallytimer.data.repository.EventRepositoryImpl
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

// EventRepositoryImpl.upsertEvent on an in-memory Room: the reminder rows and their WorkManager work
@RunWith(RobolectricTestRunner::class)
class EventRepositoryTest {
    /**
     * The Robolectric application, used as the Room context, the WorkManager context and the
     * repository context.
     */
    private val app = ApplicationProvider.getApplicationContext<TallyTimerApp>()
    private lateinit var db: AppDatabase
    private lateinit var repository: EventRepositoryImpl

    @Before
    fun setUp() {
        // work-testing 2.9.1's WorkManagerTestInitHelper can't build its TestScheduler against work-runtime 2.10.0
        // (InstantiationError: StartStopTokens), so the test WorkManager is made as work-testing 2.10 makes it
        val sync = SynchronousExecutor()
        // With SynchronousExecutor as both executor and task executor, enqueue and cancel run
        // inline on the calling thread. Work state is therefore settled before any assertion reads
        // it.
        val config = Configuration.Builder().setExecutor(sync).setTaskExecutor(sync).build()
        // setDelegate makes WorkManager.getInstance(app) return this instance, so the repository
        // and the state helper see the same work.
        WorkManagerImpl.setDelegate(TestWorkManagerImpl(app, config, WorkManagerTaskExecutor(sync)))
        // A new in-memory database per test starts empty, so the first event inserted gets uid 1;
        // the update test relies on that id.
        db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
        repository = EventRepositoryImpl(db.eventDao(), app)
    }

    @After
    fun tearDown() {
        db.close()
        // Clears the global Koin context after each test.
        stopKoin()
    }

    /**
     * A reminder row keeps its work id as a String, which is parsed back to a UUID here. A null
     * workId fails at the !!, so only call this for reminders that were scheduled.
     */
    private fun state(workId: String?) =
        WorkManager.getInstance(app).getWorkInfoById(UUID.fromString(workId!!)).get()!!.state

    /**
     * Rows are sorted by title so destructuring gives a stable order; test titles begin with A, B
     * and C for that reason.
     */
    private fun rows(eventId: Int): List<ReminderEntity> =
        runBlocking { db.eventDao().getEventWithReminders(eventId)!!.reminders }.sortedBy { it.title }

    /**
     * The defaults eventId -1 and uid null describe a reminder not yet stored or tied to an event.
     */
    private fun reminder(title: String, date: String, time: String, eventId: Int = -1, uid: Int? = null) =
        Reminder(uid = uid, title = title, time = time, date = date, eventId = eventId)

    @Test
    fun newEventStoresItsRemindersUnderItsIdAndSchedulesThoseAhead() {
        // Three reminders: A at the event time, B one day earlier at 10:00, and C in 2020, which
        // is already past.
        val event = Event(
            title = "Exam", date = "2099-03-10", time = "10:00",
            reminders = listOf(
                reminder("A at event", "2099-03-10", "10:00"),
                reminder("B day before", "2099-03-09", "10:00"),
                reminder("C already past", "2020-01-01", "10:00")
            )
        )
        // The cast fails the test if upsertEvent returns anything other than Resource.Success; the
        // data must be true.
        assertEquals(true, (runBlocking { repository.upsertEvent(event) } as Resource.Success).data)

        // single() also asserts that exactly one event was stored.
        val saved = runBlocking { db.eventDao().getAllEventsWithRemindersFlow().first() }.single()
        assertEquals("Exam", saved.event.title)
        val (a, b, c) = rows(saved.event.uid)
        // Every row carries the generated event uid in place of the -1 it was built with.
        assertEquals(listOf(saved.event.uid, saved.event.uid, saved.event.uid), listOf(a.eventId, b.eventId, c.eventId))
        // B keeps its own date and time, one day before the event.
        assertEquals("2099-03-09" to "10:00", b.date to b.time)
        assertEquals(WorkInfo.State.ENQUEUED, state(a.workId))
        assertEquals(WorkInfo.State.ENQUEUED, state(b.workId))
        assertNull(c.workId) // a past time schedules nothing
    }

    @Test
    fun updateReschedulesKeptRemindersCancelsDroppedOnesAndSchedulesNewOnes() {
        // The first upsert stores the event as uid 1, with reminder A at 09:00 and reminder B a
        // day earlier.
        runBlocking {
            repository.upsertEvent(
                Event(
                    title = "Exam", date = "2099-03-10", time = "10:00",
                    reminders = listOf(reminder("A kept", "2099-03-10", "09:00"), reminder("B dropped", "2099-03-09", "10:00"))
                )
            )
        }
        // Event 1 is the one just stored, read back through the repository as the model the
        // screens edit.
        val stored = (runBlocking { repository.getEventWithReminders(1) } as Resource.Success).data!!
        // By title order, the first row is "A kept" and the second is "B dropped".
        val (keptBefore, dropped) = rows(1)
        // The model reminder matching A's row keeps its uid, so the edit below refers to an
        // existing reminder.
        val kept = stored.reminders.first { it.uid == keptBefore.uid }

        // The edit renames the event, moves A from 09:00 to 08:00, leaves B out, and adds C with
        // eventId 1 and no uid.
        val edited = stored.copy(
            title = "Final exam",
            reminders = listOf(kept.copy(time = "08:00"), reminder("C added", "2099-03-10", "07:00", eventId = 1))
        )
        assertTrue(runBlocking { repository.upsertEvent(edited) } is Resource.Success)

        assertEquals("Final exam", runBlocking { db.eventDao().getEventWithReminders(1)!!.event.title })
        val after = rows(1)
        // B's row is gone and C's row was added.
        assertEquals(listOf("A kept", "C added"), after.map { it.title })
        val (keptAfter, added) = after
        // A kept its uid and took the new time, so it was updated in place, not deleted and
        // re-inserted.
        assertEquals(keptBefore.uid to "08:00", keptAfter.uid to keptAfter.time)
        // A new work id means the reminder was rescheduled, not left on its old request.
        assertNotEquals(keptBefore.workId, keptAfter.workId)
        assertEquals(WorkInfo.State.CANCELLED, state(keptBefore.workId))
        assertEquals(WorkInfo.State.ENQUEUED, state(keptAfter.workId))
        // The dropped reminder's work is cancelled even though its row no longer exists.
        assertEquals(WorkInfo.State.CANCELLED, state(dropped.workId))
        // The added reminder is tied to event 1 and has its work enqueued.
        assertEquals(1 to WorkInfo.State.ENQUEUED, added.eventId to state(added.workId))
    }
}
