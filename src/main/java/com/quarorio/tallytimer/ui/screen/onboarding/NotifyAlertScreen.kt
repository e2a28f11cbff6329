/*
 * Onboarding screen that asks the user to allow notifications, then moves on to the home route. It
 * colors the system bars to match the screen and builds a permission launcher. It then lays out a
 * logo card, a heading, an explanation and two buttons. On API 33 and up, the allow button
 * launches the POST_NOTIFICATIONS request. A grant navigates home, and a denial opens the app's
 * notification settings. Every path to home pops this route off the back stack, so the screen is
 * shown only once per flow.
 */
package com.quarorio.tallytimer.ui.screen.onboarding

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.navigation.NavHostController
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.common.utility.showToast
import com.quarorio.tallytimer.common.utility.findActivity
import com.quarorio.tallytimer.ui.theme.PRIMARY_COLOR
import com.quarorio.tallytimer.ui.theme.TimeCountTheme
import com.quarorio.tallytimer.ui.theme.productSans
import com.quarorio.tallytimer.ui.utility.HomeRoute
import com.quarorio.tallytimer.ui.utility.NotifyAlertRoute
import com.quarorio.tallytimer.ui.view_model.HomeViewModel
import com.quarorio.tallytimer.ui.widgets.backgroundColor
import com.quarorio.tallytimer.ui.widgets.bottomMenuColor

/**
 * Both parameters default to null so the preview can render without a view model or navigation.
 * Every navigate call uses a safe call, so with a null controller the buttons do nothing.
 */
@Composable
fun NotifyAlertScreen(
    model: HomeViewModel? = null,
    controller: NavHostController? = null,
) {
    val view = LocalView.current
    val context = LocalContext.current
    // findActivity can return null. The bar styling below is then skipped rather than failing.
    val activity = context.findActivity()
    val darkTheme = isSystemInDarkTheme()
    // Dark theme takes the Material surface color and light theme takes plain white. This value is
    // used only for the system bars.
    val backColor = if (darkTheme) MaterialTheme.colorScheme.surface else Color.White
    // Match the status and navigation bars to the screen background
    SideEffect {
        // SideEffect runs after every successful recomposition, so the bar colors are reapplied
        // whenever the theme changes.
        activity?.apply {
            window.statusBarColor = backColor.toArgb()
            window.navigationBarColor = backColor.toArgb()
            // Light-appearance bars draw dark icons. Setting them to !darkTheme keeps the icons
            // readable: dark icons on white, light icons on the dark surface.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars =
                !darkTheme
            WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars =
                !darkTheme
        }
    }
    // The launcher is remembered across recompositions, and its callback gets the user's grant or
    // denial as a Boolean.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { granted ->
            if (granted) {
                // With inclusive set to true, NotifyAlertRoute itself is removed along with
                // anything above it. Pressing back from home then leaves the app instead of
                // returning here.
                controller?.navigate(HomeRoute) {
                    popUpTo(NotifyAlertRoute) {
                        inclusive = true
                    }
                }
            } else {
                // ACTION_APP_NOTIFICATION_SETTINGS and EXTRA_APP_PACKAGE exist from API 26. The
                // package name points the settings screen at this app's own notification page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                        putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    }
                    context.startActivity(intent)
                } else {
                    // Before Oreo, ask the user to enable it manually
                    context.showToast("Please enable notification permission manually")
                }
            }
        }
    )
    // The root column centers its children on both axes inside 32dp of padding, drawn on the
    // shared backgroundColor.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = backgroundColor)
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The 80dp card holds the 64dp logo. The 8dp padding shrinks the drawn image to 48dp.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp),
            colors = CardDefaults.cardColors(
                containerColor = bottomMenuColor
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 10.dp,
                pressedElevation = 5.dp
            )
        ) {
            Image(
                modifier = Modifier
                    .size(64.dp)
                    .padding(8.dp),
                painter = painterResource(R.drawable.app_logo),
                contentDescription = stringResource(R.string.hello)
            )
        }
        Text(
            text = "Don't miss\nreminder updates",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 50.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = productSans,
            fontSize = 30.sp,
            lineHeight = 30.sp,
            textAlign = TextAlign.Start,
            softWrap = true,
            overflow = TextOverflow.Ellipsis,
            letterSpacing = 1.sp
        )
        Text(
            text = "To ensure you receive timely reminders for your events, please provide the necessary notification permissions.",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Normal,
            fontFamily = productSans,
            fontSize = 18.sp,
            textAlign = TextAlign.Start,
            softWrap = true,
            overflow = TextOverflow.Ellipsis,
            letterSpacing = 1.sp
        )
        // A fixed 250dp gap pushes the two buttons well below the text.
        Spacer(modifier = Modifier.height(250.dp))
        Button(
            modifier = Modifier.wrapContentHeight(),
            colors = ButtonDefaults.buttonColors(
                containerColor = PRIMARY_COLOR
            ),
            onClick = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU).
                    // Below that, notifications need no request, so the else branch goes straight
                    // to home.
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    controller?.navigate(HomeRoute) {
                        popUpTo(NotifyAlertRoute) {
                            inclusive = true
                        }
                    }
                }
            }
        ) {
            Text(
                textAlign = TextAlign.Center,
                text = stringResource(R.string.allow_notification),
                fontFamily = productSans,
                fontWeight = FontWeight.Normal,
                fontSize = 16.sp,
                softWrap = true
            )
        }
        // The "no thanks" button skips the request entirely. It uses the same navigation and
        // back-stack pop as a granted permission.
        Button(
            modifier = Modifier
                .padding(top = 15.dp)
                .wrapContentHeight(),
            colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
            onClick = {
                controller?.navigate(HomeRoute) {
                    popUpTo(NotifyAlertRoute) {
                        inclusive = true
                    }
                }
            }
        ) {
            // The label is fixed to black whatever the theme, drawn over a transparent button
            // container.
            Text(
                textAlign = TextAlign.Center,
                text = stringResource(R.string.choose_no_thanks),
                fontFamily = productSans,
                fontWeight = FontWeight.Normal,
                fontSize = 16.sp,
                color = Color.Black,
                softWrap = true
            )
        }
    }
}

/**
 * The preview wraps the screen in the app theme with no controller, so button clicks render but
 * never navigate.
 */
@Preview(showBackground = true)
@Composable
fun NotifyAlertScreenPreview() {
    TimeCountTheme {
        NotifyAlertScreen()
    }
}
