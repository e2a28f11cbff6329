/*
 * Draws the app's home screen. It tints the system bars to match the theme, decides what the back
 * button does, warns about the exact-alarm permission, and switches between an events tab and a
 * settings tab from a bottom menu. Both the visible tab and the highlighted menu button come from
 * homeViewModel's bottomMenuState: 1 means events, 2 means settings, and any other value shows
 * settings with no button highlighted. The raised centre button puts a new Event, stamped with the
 * current date and time, into eventViewModel before navigating to CreateRoute, so that screen
 * opens on this event.
 */
package com.quarorio.tallytimer.ui.screen.home

import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.navigation.NavHostController
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.checkAlarmAndReminderPermission
import com.quarorio.tallytimer.common.utility.getCurrentFormattedDate
import com.quarorio.tallytimer.common.utility.getCurrentFormattedTime
import com.quarorio.tallytimer.common.utility.findActivity
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.ui.theme.PRIMARY_COLOR
import com.quarorio.tallytimer.ui.utility.CreateRoute
import com.quarorio.tallytimer.ui.view_model.EventViewModel
import com.quarorio.tallytimer.ui.view_model.HomeViewModel
import com.quarorio.tallytimer.ui.widgets.AlarmReminderAlert
import com.quarorio.tallytimer.ui.widgets.CircleIconButton
import com.quarorio.tallytimer.ui.widgets.IconButtonWithTitle
import com.quarorio.tallytimer.ui.widgets.backgroundColor
import com.quarorio.tallytimer.ui.widgets.bottomMenuColor

private const val TAG = "HomeScreen"

/**
 * All three parameters default to null so the preview can call this with none of them. In that
 * case bottomMenuState is never 1, so SettingsTab is shown and the menu buttons do nothing.
 */
@Composable
fun HomeScreen(
    navController: NavHostController? = null,
    homeViewModel: HomeViewModel? = null,
    eventViewModel: EventViewModel? = null
) {
    val view = LocalView.current
    val context = LocalContext.current
    // findActivity can return null here, which is why every use of activity below goes through a
    // safe call.
    val activity = context.findActivity()
    val isDarkTheme = isSystemInDarkTheme()
    // The theme colours are copied into locals so the SideEffect lambda uses the values read in
    // this composition.
    val menuColor = bottomMenuColor
    val screenColor = backgroundColor

    // SideEffect runs after each successful recomposition, so the bar colours and icon appearance
    // follow theme changes. The light-appearance flags are the inverse of isDarkTheme, which gives
    // dark icons on light bars and light icons on dark bars.
    SideEffect {
        activity?.window?.apply {
            this.statusBarColor = screenColor.toArgb()
            this.navigationBarColor = (menuColor).toArgb()
            // set statusbar icon color
            WindowCompat.getInsetsController(this, view).isAppearanceLightStatusBars =
                !isDarkTheme
            WindowCompat.getInsetsController(this, view).isAppearanceLightNavigationBars =
                !isDarkTheme
        }
    }

    // Back from the settings tab (state 2) goes to the events tab instead of leaving the screen.
    // In every other case, including a null view model, the activity is finished.
    BackHandler {
        if (homeViewModel?.bottomMenuState?.value==2){
            homeViewModel.setBottomMenuState(1)
        }else{
            activity?.finish()
        }
    }

    // Show a warning for the SCHEDULE_EXACT_ALARM permission
    var showReminderPermissionDialog by remember { mutableStateOf(false) }
    // The Unit key makes this effect run once when HomeScreen enters composition. The permission
    // is checked again only if the screen leaves and re-enters composition, not after the user
    // returns from the settings page.
    LaunchedEffect(Unit) {
        // Check the local alarm permission and state
        showReminderPermissionDialog = !checkAlarmAndReminderPermission(context)
    }
    // The dialog is only composed on API 31 (S) and above, where
    // ACTION_REQUEST_SCHEDULE_EXACT_ALARM exists. On older versions the flag may still be true,
    // but nothing is shown. Both buttons clear the flag, so the dialog stays hidden until the
    // effect sets it again.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        AlarmReminderAlert(
            message = "TallyTimer needs permission to schedule exact alarms. Please enable this permission in the settings.",
            isVisible = showReminderPermissionDialog,
            confirmButtonText = "Settings",
            onConfirm = {
                context.startActivity(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM))
                showReminderPermissionDialog = false
            },
            onDismiss = {
                showReminderPermissionDialog = false
            }
        )
    }

    // background/parent Box
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
    ) {
        // set tab content
        if (homeViewModel?.bottomMenuState?.value == 1) {
            // The tab content is declared before the menu Row in the same Box, so the menu is
            // drawn over the bottom of the tab.
            EventsTab(navController, eventViewModel, homeViewModel)
        } else {
            SettingsTab(navController, homeViewModel, eventViewModel)
        }

        // bottom menu
        Row(
            modifier = Modifier
                .background(
                    bottomMenuColor,
                    RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
                )
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 32.dp, vertical = 0.dp)
                .padding(top = 10.dp)
                .align(Alignment.BottomCenter),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            //event menu
            IconButtonWithTitle(
                modifier = Modifier.wrapContentHeight(),
                iconRes = R.drawable.ic_events,
                title = "Events",
                isEnabled = homeViewModel?.bottomMenuState?.value == 1,
                onClick = {
                    homeViewModel?.setBottomMenuState(1)
                }
            )
            //add menu
            CircleIconButton(
                modifier = Modifier
                    .offset(y = -30.dp)
                    .clip(CircleShape)
                    .background(PRIMARY_COLOR)
                    .size(80.dp),
                onClick = {
                    val event = Event(
                        date = getCurrentFormattedDate(),
                        time = getCurrentFormattedTime()
                    )
                    homeViewModel?.setShowAdvanceState(false)
                    eventViewModel?.updateEvent(event)
                    navController?.navigate(CreateRoute)
                })
            //setting menu
            IconButtonWithTitle(
                modifier = Modifier.wrapContentHeight(),
                iconRes = R.drawable.ic_settings,
                title = "Settings",
                isEnabled = homeViewModel?.bottomMenuState?.value == 2,
                onClick = {
                    homeViewModel?.setBottomMenuState(2)
                }
            )
        }
    }
}

/**
 * The preview passes no controller or view models, so it shows the settings tab and the menu, and
 * taps do nothing.
 */
@Preview(showBackground = true)
@Composable
fun HomeScreenPreview() {
    HomeScreen()
}
