/*
 * Shows an onboarding screen where the user picks one profession from a chip list, saves it into
 * the view model's settings, and moves on. The composable tints the system bars, then loads the
 * stored profession into a local selection state whenever refreshKey changes. Chip taps overwrite
 * that selection. On Continue, it rejects an empty selection, checks the notification permission
 * and writes the profession into settings. It then either pops back, when popBack is set, or
 * replaces the whole back stack with the home route or the notification-prompt route.
 */
package com.quarorio.tallytimer.ui.screen.onboarding

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.navigation.NavHostController
import com.quarorio.tallytimer.common.utility.findActivity
import com.quarorio.tallytimer.common.utility.showToast
import com.quarorio.tallytimer.data.model.PROFESSIONS
import com.quarorio.tallytimer.ui.theme.PRIMARY_COLOR
import com.quarorio.tallytimer.ui.theme.TimeCountTheme
import com.quarorio.tallytimer.ui.theme.productSans
import com.quarorio.tallytimer.ui.utility.HomeRoute
import com.quarorio.tallytimer.ui.utility.NotifyAlertRoute
import com.quarorio.tallytimer.ui.view_model.HomeViewModel
import com.quarorio.tallytimer.ui.widgets.getBackgroundColor

/**
 * model and controller default to null so the preview can call this without them. Every use of
 * them is null-safe. With no model the selection starts at 0 and nothing is saved, and with no
 * controller Continue never navigates. Changing refreshKey reloads the selection from settings.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun UserSelectionScreen(
    model: HomeViewModel? = null,
    controller: NavHostController? = null,
    popBack: Boolean = false,
    refreshKey: Boolean
) {

    val view = LocalView.current
    val ctx = LocalContext.current

    // findActivity can return null here, as the ?.let below handles; in that case the bar tint is
    // simply skipped.
    val activity = ctx.findActivity()

    val isDark = isSystemInDarkTheme()
    // The same colour is used for both the status bar and the navigation bar: the surface colour
    // in dark theme, white in light theme.
    val statusColor =
        if (isDark) MaterialTheme.colorScheme.surface else Color.White

    // Tint the system bars to match this screen
    SideEffect {
        // SideEffect runs after every successful composition, so the bar colours are reapplied on
        // each recomposition, including after a theme switch.
        activity?.let { a ->
            val window = a.window
            window.statusBarColor = statusColor.toArgb()
            window.navigationBarColor = statusColor.toArgb()
            // In light theme the bars are white, so this asks for dark status-bar icons; in dark
            // theme it asks for light ones.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !isDark
        }
    }

    // The two padding calls stack, so the content sits 32dp in from the top and sides and 52dp
    // from the bottom.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = getBackgroundColor())
            .padding(32.dp)
            .padding(bottom = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Text(
            text = "Choose your profession",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 50.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontStyle = null,
            fontSize = 30.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = productSans,
            textDecoration = null,
            letterSpacing = 1.sp,
            textAlign = TextAlign.Start,
            lineHeight = 30.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = Int.MAX_VALUE
        )

        Text(
            text = "To personalize your experience and interface, please select your profession.",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontStyle = null,
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = productSans,
            textDecoration = null,
            letterSpacing = 1.sp,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = Int.MAX_VALUE
        )

        // This Box holds the scrolling chips with the gradient and the button laid over them.
        // Later children draw on top, and both overlays align to the bottom edge.
        Box(modifier = Modifier.fillMaxSize()) {

            // -1 or 0 means no chip is picked yet. The effect below replaces it with the stored
            // profession, or 0 when there is no model.
            val selectedIds = remember { mutableIntStateOf(-1) }
            // The effect runs on first composition and again whenever refreshKey flips. Each run
            // discards any unsaved tap. For example, if 3 is stored and the user taps 5, flipping
            // refreshKey puts the selection back to 3.
            LaunchedEffect(refreshKey) {
                selectedIds.intValue = model?.settingsState?.value?.userProfession?: 0
            }


            // Chips wrap into rows with 10dp gaps. verticalScroll lets a list taller than the
            // remaining space scroll.
            FlowRow(
                modifier = Modifier
                    .padding(7.dp)
                    .verticalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp)
            ) {

                // Only one chip can look selected, because the state holds a single id and each
                // chip compares its own id against it.
                PROFESSIONS.forEach { item ->

                    val selected = item.id == selectedIds.intValue

                    // Tapping the chip that is already selected keeps it selected; there is no way
                    // to clear the choice.
                    FilterChip(
                        selected = selected,
                        onClick = {
                            selectedIds.intValue = item.id
                        },
                        label = {
                            Text(text = item.title)
                        },
                        leadingIcon = if (selected) {
                            {
                                // Only the selected chip gets the check icon; the others get no
                                // leading icon.
                                Icon(imageVector = Icons.Default.Check, contentDescription = null)
                            }
                        } else null
                    )
                }
                // This adds 100dp of scrollable space after the chips, so the last rows can move
                // up from under the bottom-aligned gradient and button.
                Spacer(modifier = Modifier.size(100.dp))
            }

            // This 300dp band fades from transparent to the screen background. It is drawn after
            // the chips, so the chips fade out behind the button.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(300.dp)
                    .align(Alignment.BottomCenter)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                (getBackgroundColor())
                            ),
                            tileMode = TileMode.Clamp
                        )
                    )
            )

            Button(
                onClick = {

                    if (selectedIds.intValue <= 0) {
                        // Any id of 0 or below counts as no choice. That covers the initial -1 and
                        // the 0 used when there is no model or no stored profession.
                        ctx.showToast("Please select a profession")
                        return@Button
                    }
                    // Notification permission only needs a runtime grant from Android 13 on
                    val needPermission= Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    val hasPermission = if (needPermission) {
                        // The permission is read before saving, and the result only decides which
                        // route to open.
                        ContextCompat.checkSelfPermission(
                            ctx,
                            Manifest.permission.POST_NOTIFICATIONS
                        ) == PackageManager.PERMISSION_GRANTED
                    } else {
                        // Before Android 13 the permission is treated as granted, so these devices
                        // go straight to home.
                        true
                    }
                    val checkedProfession = PROFESSIONS.find { it.id == selectedIds.intValue }
                    model?.setSettingsState(
                        model.settingsState.value.copy(
                            userProfession = checkedProfession?.id?:0
                        )
                    )
                    if (popBack) {
                        // The profession has already been saved at this point. This path returns
                        // to the previous screen whatever the permission state is.
                        controller?.popBackStack()
                        return@Button
                    }
                    if (hasPermission) {
                        // Clearing the whole back stack (the splash is already gone) stops
                        // Back from returning to onboarding. launchSingleTop stops a double tap
                        // from stacking two copies of the screen.
                        controller?.navigate(HomeRoute) {
                            // The graph's own id is the root of the back stack, so an inclusive
                            // pop removes every entry before home is pushed.
                            popUpTo(controller.graph.id) {
                                inclusive = true
                            }
                            launchSingleTop = true
                        }
                    } else {
                        // Users without the grant are sent to the notification prompt instead. The
                        // back stack is cleared in the same way as for the home route.
                        controller?.navigate(NotifyAlertRoute) {
                            popUpTo(controller.graph.id) {
                                inclusive = true
                            }
                            launchSingleTop = true
                        }
                    }

                },
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .align(Alignment.BottomCenter),
                colors = ButtonDefaults.buttonColors(containerColor = PRIMARY_COLOR)
            ) {
                Text(text = "Continue")
            }
        }
    }
}

/**
 * The preview renders both light and dark variants. With no model, no chip starts selected and
 * Continue only shows the toast.
 */
@PreviewLightDark
@Composable
internal fun UserSelectionScreenPreview() {
   TimeCountTheme {
        UserSelectionScreen(refreshKey = false)
    }
}
