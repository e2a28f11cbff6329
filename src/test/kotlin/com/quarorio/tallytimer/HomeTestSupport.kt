package com.quarorio.tallytimer

import android.Manifest
import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.testing.SynchronousExecutor
import com.quarorio.tallytimer.common.utility.UserPreferences
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.domain.repository.EventRepository
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

// What the tests that start MainActivity share

// Clickable nodes that carry no text and no description (icon buttons such as Home's +, save, back, delete)
val unlabelled = hasClickAction() and SemanticsMatcher("unlabelled") {
    listOf(SemanticsProperties.Text, SemanticsProperties.EditableText, SemanticsProperties.ContentDescription)
        .none { key -> key in it.config }
}

// A returning user: the profession is set, notifications and exact alarms are allowed
fun returningUser(profession: Int) {
    UserPreferences.setUserProfession(profession)
    shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    ShadowAlarmManager.setCanScheduleExactAlarms(true)
}

// work-testing 2.9.1's WorkManagerTestInitHelper can't build its TestScheduler against work-runtime 2.10.0
// (InstantiationError: StartStopTokens), so the test WorkManager is made as work-testing 2.10 makes it
fun useTestWorkManager() {
    val sync = SynchronousExecutor()
    val config = Configuration.Builder().setExecutor(sync).setTaskExecutor(sync).build()
    val app = ApplicationProvider.getApplicationContext<Application>()
    WorkManagerImpl.setDelegate(TestWorkManagerImpl(app, config, WorkManagerTaskExecutor(sync)))
}

// Stores the events, starts MainActivity as a returning user, lets the splash pass and waits for each event's title
fun ComposeTestRule.launchHome(vararg events: Event, profession: Int = 1): ActivityScenario<MainActivity> {
    returningUser(profession)
    runBlocking { events.forEach { GlobalContext.get().get<EventRepository>().upsertEvent(it) } }
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    mainClock.autoAdvance = false
    mainClock.advanceTimeBy(5000)
    mainClock.autoAdvance = true
    events.forEach { waitForText(it.title) }
    return scenario
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(5_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

// Room answers on its own threads and hands back through the main looper, which only runs while the test idles
fun ComposeTestRule.waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
        Thread.sleep(20)
        waitForIdle()
    }
}
