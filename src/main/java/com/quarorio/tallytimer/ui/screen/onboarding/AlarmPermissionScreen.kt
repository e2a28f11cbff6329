/*
 * Onboarding screen that asks for permission to schedule exact alarms, then moves the user on
 * through navigation. Tapping "Allow Permission" checks `checkAlarmAndReminderPermission`. If it
 * passes, the user goes to `UserSelectionRoute`. On Android 12 and later without the permission,
 * it opens the system settings page through an activity-result launcher. That launcher's callback
 * checks again and either navigates or shows a toast. "Continue for Now" skips to `HomeRoute`
 * instead. A `SideEffect` restyles the system bars to match the light or dark theme.
 */
package com.quarorio.tallytimer.ui.screen.onboarding

import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.navigation.NavHostController
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.checkAlarmAndReminderPermission
import com.quarorio.tallytimer.common.utility.showToast
import com.quarorio.tallytimer.common.utility.findActivity
import com.quarorio.tallytimer.ui.theme.PRIMARY_COLOR
import com.quarorio.tallytimer.ui.theme.TimeCountTheme
import com.quarorio.tallytimer.ui.theme.productSans
import com.quarorio.tallytimer.ui.utility.HomeRoute
import com.quarorio.tallytimer.ui.utility.NotifyAlertRoute
import com.quarorio.tallytimer.ui.utility.UserSelectionRoute
import com.quarorio.tallytimer.ui.view_model.HomeViewModel
import com.quarorio.tallytimer.ui.widgets.backgroundColor
import com.quarorio.tallytimer.ui.widgets.bottomMenuColor

/**
 * Both parameters default to null so the preview can render the screen alone. With a null
 * controller, every `navigate` call is skipped by the safe call, so the buttons only check
 * permissions and show toasts.
 */
@Composable
fun AlarmPermissionScreen(model: HomeViewModel? = null, controller: NavHostController? = null) {

    val view = LocalView.current
    val context = LocalContext.current
    // `activity` is nullable. When no activity is found, the `SideEffect` below leaves the system
    // bars untouched instead of failing.
    val activity = context.findActivity()
    val isDarkTheme = isSystemInDarkTheme()

    // One colour serves both the status bar and the navigation bar: the theme surface in dark mode
    // and plain white in light mode.
    val systemBarsColor =
        if (isDarkTheme) MaterialTheme.colorScheme.surface else Color.White

    // Permission launcher
    val launcher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) {
            // The result code from the settings screen is not read. The permission is queried
            // again, so only the user's actual toggle decides what happens next.
            if (checkAlarmAndReminderPermission(context)) {
                // Popping up to and including `NotifyAlertRoute` removes those entries from the
                // back stack. Pressing Back on the next screen therefore does not land here again.
                controller?.navigate(UserSelectionRoute) { popUpTo(route = NotifyAlertRoute) { inclusive = true } }
                Log.d("Required Alarm Permission", "AlarmPermissionScreen: ")
            } else {
                // The user stays on this screen and can tap "Allow Permission" again to reopen
                // settings.
                context.showToast("Please enable the alarm & reminder permission to continue.")
            }
        }

    // `SideEffect` runs after every successful composition. The bar colours and icon styles are
    // reapplied whenever `isDarkTheme` changes, for example when the system theme switches.
    SideEffect {
        // Set the status and navigation bar colors
        activity?.let { currentActivity ->
            val window = currentActivity.window
            // `systemBarsColor` is converted to an ARGB int because the `Window` setters take a
            // packed colour, not a Compose `Color`.
            window.statusBarColor = systemBarsColor.toArgb()
            window.navigationBarColor = systemBarsColor.toArgb()


            // Update the nav and status bar item colors
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars =
                !isDarkTheme // Dark icons in light mode
            // Setting `isAppearanceLight…` to true asks for dark bar icons. Inverting
            // `isDarkTheme` gives dark icons on the white bars and light icons on the dark surface
            // bars.
            WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars =
                !isDarkTheme // Dark icons in light mode
        }


    }


    Column(
        Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(32.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // This fixed 80dp card frames the bell icon at the top of the vertically centred column.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp),
            colors = CardDefaults.cardColors(containerColor = bottomMenuColor),
            elevation = CardDefaults.cardElevation(defaultElevation = 10.dp, pressedElevation = 5.dp),
        ) {

            Icon(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(15.dp),
                painter = painterResource(id = R.drawable.baseline_notifications_none_24),
                tint = PRIMARY_COLOR,
                contentDescription = "Menu Icon",
            )


        }

        Text(
            text = "Alarms & Reminders",
            Modifier
                .fillMaxWidth()
                .padding(top = 50.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 30.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = productSans,
            letterSpacing = 1.sp,
            textAlign = TextAlign.Start,
            lineHeight = 30.sp,
            overflow = TextOverflow.Ellipsis
        )

        Text(
            text = "The auto-update feature ensures that your home screen widget always displays the most current events.",
            Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = productSans,
            letterSpacing = 1.sp,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis
        )

        // The fixed 300dp gap pushes the buttons well below the text. The column is centred and
        // not scrollable, so the whole block moves as one unit.
        Spacer(modifier = Modifier.height(300.dp))

        Button(
            onClick = {

                if (checkAlarmAndReminderPermission(context)) {
                    controller?.navigate(UserSelectionRoute) { popUpTo(route = NotifyAlertRoute) { inclusive = true } }
                } else {
                    // The exact-alarm settings action exists only from API 31 (`S`). On older
                    // versions the code skips any request and moves straight to user selection.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                        // Request permission using intent
                        val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                        // Launching through `launcher` instead of `startActivity` is what makes
                        // the callback above run when the user comes back from settings.
                        launcher.launch(intent)
                    }else{
                        // This branch uses the same navigation and back-stack clearing as a
                        // successful grant.
                        controller?.navigate(UserSelectionRoute) { popUpTo(route = NotifyAlertRoute) { inclusive = true } }
                    }
                }
            },
            modifier = Modifier.wrapContentHeight(),
            colors = ButtonDefaults.buttonColors(containerColor = PRIMARY_COLOR),

            ) {
            Text(
                "Allow Permission",
                modifier = Modifier.padding(vertical = 5.dp, horizontal = 5.dp),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = productSans,
                letterSpacing = 0.sp,
                textAlign = TextAlign.Center
            )
        }

        // This button skips the permission and user selection entirely. It goes to `HomeRoute` and
        // still clears everything up to and including `NotifyAlertRoute`.
        Button(
            onClick = {
                controller?.navigate(HomeRoute) { popUpTo(route = NotifyAlertRoute) { inclusive = true } }
            },
            modifier = Modifier
                .padding(top = 15.dp)
                .wrapContentHeight(),
            colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),

            ) {
            Text(
                "Continue for Now",
                modifier = Modifier.padding(vertical = 5.dp, horizontal = 5.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = productSans,
                letterSpacing = 0.sp,
                textAlign = TextAlign.Center
            )
        }


    }


}


/**
 * The preview calls the screen with no arguments. Both buttons can be tapped in interactive
 * preview, but navigation does nothing because the controller is null.
 */
@Preview
@Composable
fun AlermPermissionScreenPreview() {

    TimeCountTheme {
        AlarmPermissionScreen()
    }

}
