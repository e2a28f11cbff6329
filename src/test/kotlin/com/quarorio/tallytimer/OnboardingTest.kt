/*
 * Compose UI tests of onboarding, from the launch of MainActivity: splash timing, profession
 * selection, the notification screen and Home's exact-alarm warning. launchPastSplash sets the
 * profession and the notification grant, then steps the clock past the splash. Robolectric shadows
 * stand in for the system: they record permission requests and started activities, grant
 * permissions, set the exact-alarm permission and capture toasts. Tests read back what the app
 * asked the system to do, such as which settings page it opened, and what it stored in
 * UserPreferences.
 */
package com.quarorio.tallytimer

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.WindowCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quarorio.tallytimer.common.utility.UserPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowToast

// Splash, profession selection, notification screen and the exact-alarm warning, from the launch of MainActivity
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class OnboardingTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The Robolectric application, the target for permission grants and the record of started
     * activities.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun tearDown() = stopKoin()

    /**
     * Profession and permission are set before launch because the screen after the splash depends
     * on them.
     */
    private fun launchPastSplash(profession: Int, notificationsGranted: Boolean): ActivityScenario<MainActivity> {
        UserPreferences.setUserProfession(profession)
        // When false, the permission stays ungranted, so the notification screen appears after the
        // profession step.
        if (notificationsGranted) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.mainClock.autoAdvance = false
        // 3500 ms is past the splash. Auto-advance is turned back on afterwards so clicks and
        // animations run during the test.
        rule.mainClock.advanceTimeBy(3500)
        rule.mainClock.autoAdvance = true
        rule.waitForIdle()
        return scenario
    }

    @Test
    fun returningUserSeesSplashForThreeSecondsThenHome() {
        returningUser(1)
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.mainClock.autoAdvance = false
            // At 2800 ms the splash is still up and Home is not shown.
            rule.mainClock.advanceTimeBy(2800)
            rule.onNodeWithText("TallyTimer", ignoreCase = true).assertExists()
            rule.onNodeWithText("ALL EVENTS").assertDoesNotExist()
            // By 4800 ms Home has replaced the splash.
            rule.mainClock.advanceTimeBy(2000)
            rule.onNodeWithText("ALL EVENTS").assertExists()
            rule.onNodeWithText("TallyTimer", ignoreCase = true).assertDoesNotExist()
            // exact alarms are allowed, so no warning
            rule.onNodeWithText("schedule exact alarms", substring = true).assertDoesNotExist()
        }
    }

    @Test
    fun newUserMustPickOneProfessionThenGetsNotificationScreen() {
        // Profession 0 with no notification grant takes the new-user path.
        launchPastSplash(profession = 0, notificationsGranted = false).use { scenario ->
            rule.onNodeWithText("Continue").performClick()
            assertEquals("Please select a profession", ShadowToast.getTextOfLatestToast())
            assertEquals(0, UserPreferences.getUserProfession())
            rule.onNodeWithText("Choose your profession").assertExists()
            // the light theme's white status bar gets dark icons
            scenario.onActivity { assertTrue(WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars) }

            rule.onNodeWithText("Doctor", substring = true).performClick()
            // Selection is single: picking Student deselects Doctor.
            rule.onNodeWithText("Student", substring = true).performClick()
            rule.onNodeWithText("Doctor", substring = true).assertIsNotSelected()
            rule.onNodeWithText("Student", substring = true).assertIsSelected()
            rule.onNodeWithText("Continue").performClick()
            rule.waitForIdle()

            // Student is stored as profession 6.
            assertEquals(6, UserPreferences.getUserProfession())
            // Notifications are not granted, so the notification screen follows.
            rule.onNodeWithText("Don't miss\nreminder updates").assertExists()
            // neither the splash nor the selection is left behind: Back leaves the app
            var finishing = false
            // isFinishing is read inside onActivity, the only place the activity is reachable.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); finishing = it.isFinishing }
            assertTrue(finishing)
        }
    }

    @Test
    fun notificationScreenAsksPermissionRefusedOpensSettingsGrantedOpensHome() {
        // Exact alarms are allowed, so no alarm warning appears on Home.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        launchPastSplash(profession = 1, notificationsGranted = false).use { scenario ->
            rule.onNodeWithText("Allow notifications").performClick()
            scenario.onActivity {
                // The shadow records the last permission request, with its code and permission
                // list.
                val request = shadowOf(it).lastRequestedPermission
                assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
                @Suppress("DEPRECATION")
                it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            }
            rule.waitForIdle()
            // After a denial, the app opens its own notification settings page, named by the
            // package extra.
            val settings = shadowOf(app).nextStartedActivity
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
            assertEquals(app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
            // A denial doesn't move on to Home.
            rule.onNodeWithText("ALL EVENTS").assertDoesNotExist()

            // With the permission granted, the same button goes to Home.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            rule.onNodeWithText("Allow notifications").performClick()
            rule.waitForIdle()
            rule.onNodeWithText("ALL EVENTS").assertExists()
        }
    }

    @Test
    fun noThanksOnNotificationScreenOpensHome() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        launchPastSplash(profession = 1, notificationsGranted = false).use {
            // Declining skips the request and goes to Home.
            rule.onNodeWithText("No thanks").performClick()
            rule.waitForIdle()
            rule.onNodeWithText("ALL EVENTS").assertExists()
        }
    }

    @Test
    fun homeWarnsWhenExactAlarmsAreOffAndOpensTheSystemPage() {
        // Exact alarms are refused, so Home must warn.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        // Notifications are granted and the profession is set, so the app goes straight to Home.
        launchPastSplash(profession = 1, notificationsGranted = true).use {
            rule.onNodeWithText("TallyTimer needs permission to schedule exact alarms", substring = true).assertExists()
            // The button role narrows the match to the warning's Settings button, since other
            // nodes can also show the text "Settings".
            rule.onNode(hasText("Settings") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
            rule.waitForIdle()
            // The warning opens the system page for granting exact alarms.
            assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(app).nextStartedActivity.action)
            // The warning is dismissed once its button is used.
            rule.onNodeWithText("TallyTimer needs permission to schedule exact alarms", substring = true).assertDoesNotExist()
        }
    }
}
