/*
 * Shows a branded splash for three seconds, then sends the user to the next onboarding or home
 * destination and drops itself from the back stack. On entry a SideEffect paints the system bars
 * white. A LaunchedEffect waits, reads the notification permission and the stored profession, and
 * picks one of three routes. Meanwhile an infinite transition drives two colors in opposite
 * directions to form a moving gradient behind the logo, app name and tagline.
 */
package com.quarorio.tallytimer.ui.screen.onboarding

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.navigation.NavHostController
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.common.utility.UserPreferences
import com.quarorio.tallytimer.common.utility.findActivity
import com.quarorio.tallytimer.ui.theme.PRIMARY_COLOR
import com.quarorio.tallytimer.ui.theme.TimeCountTheme
import com.quarorio.tallytimer.ui.theme.productSans
import com.quarorio.tallytimer.ui.utility.HomeRoute
import com.quarorio.tallytimer.ui.utility.NotifyAlertRoute
import com.quarorio.tallytimer.ui.utility.SplashRoute
import com.quarorio.tallytimer.ui.utility.UserSelectionRoute
import kotlinx.coroutines.delay

private const val TAG = "SplashScreen"

/**
 * The controller is nullable and every navigate call uses a safe call, so with no controller, as
 * in the preview, the screen renders and the timer runs but nothing navigates.
 */
@Composable
fun SplashScreen(controller: NavHostController? = null) {
    val view = LocalView.current
    val context = LocalContext.current
    // May be null, in which case the system bar styling below is skipped.
    val activity = context.findActivity()
    
    // Runs after every successful recomposition, and the animated colors read below recompose this
    // function each frame, so the bar colors are reapplied repeatedly.
    SideEffect {
        if (activity != null) {
            val window = activity.window
            window.statusBarColor = Color.White.toArgb()
            window.navigationBarColor = Color.White.toArgb()

            // Light status bar appearance switches the icons to dark so they stay visible on the
            // white bar.
            WindowCompat.getInsetsController(window, view).apply {
                isAppearanceLightStatusBars = true
            }
        }
    }
    // Keyed on Unit, so it starts once when the screen enters composition; leaving before the 3000
    // ms delay ends cancels it and no navigation happens.
    LaunchedEffect(Unit) {
        delay(3000)
        Log.d(TAG, "Delay Over SplashScreen:  ")
        
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (Tiramisu); below that it is
        // treated as granted.
        val notificationGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true // Granted by default on older versions
        }

        val userProfession = UserPreferences.getUserProfession()
        Log.d(TAG, "SplashScreen COn 1: ${(userProfession != 0 && notificationGranted)}")
        Log.d(TAG, "SplashScreen COn 2: ${(userProfession == 0 && !notificationGranted)}")
        Log.d(TAG, "SplashScreen COn 3: ${!notificationGranted}")
        
        // A nonzero profession with permission granted goes home. Profession 0 goes to user
        // selection whatever the permission: through the second branch when denied, or the final
        // else when granted. A nonzero profession with permission denied goes to the notification
        // prompt. Example: profession 2 with permission denied fails the first two branches and
        // lands on NotifyAlertRoute.
        if (userProfession != 0 && notificationGranted) {
            // Popping up to SplashRoute inclusively removes the splash from the back stack, so
            // Back from the destination does not return here.
            controller?.navigate(HomeRoute) {
                popUpTo(SplashRoute) { inclusive = true }
            }
        } else if (userProfession == 0 && !notificationGranted) {
            controller?.navigate(UserSelectionRoute(false)) {
                popUpTo(SplashRoute) { inclusive = true }
            }
        } else if (!notificationGranted) {
            controller?.navigate(NotifyAlertRoute) {
                popUpTo(SplashRoute) { inclusive = true }
            }
        } else {
            controller?.navigate(UserSelectionRoute(false)) {
                popUpTo(SplashRoute) { inclusive = true }
            }
        }
    }

    // Each color runs a 3000 ms linear tween and reverses, one from PRIMARY_COLOR to the dark gray
    // and the other the opposite way, so the gradient's two ends trade places every 3 seconds and
    // return after 6.
    val transition = rememberInfiniteTransition("")
    val color1 by transition.animateColor(
        initialValue = PRIMARY_COLOR,
        targetValue = Color(0xFF303841),
        animationSpec = infiniteRepeatable(
            tween(3000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ), label = ""
    )
    val color2 by transition.animateColor(
        initialValue = Color(0xFF303841),
        targetValue = PRIMARY_COLOR,
        animationSpec = infiniteRepeatable(
            tween(3000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = ""
    )
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    listOf(color1, color2)
                )
            )
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The white tint replaces the drawable's own colors so the logo matches the white text
        // over the gradient.
        Image(
            painter = painterResource(R.drawable.app_logo),
            contentDescription = null,
            modifier = Modifier.size(80.dp),
            colorFilter = ColorFilter.tint(Color.White)
        )
        Text(
            text = stringResource(R.string.app_name).uppercase(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 50.dp),
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = productSans,
            letterSpacing = 1.sp,
            textAlign = TextAlign.Center,
            lineHeight = 30.sp,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = stringResource(R.string.txt_splash_tagline),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            color = Color.White.copy(.8f),
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = productSans,
            letterSpacing = 1.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
        )

    }
}

/**
 * No controller is passed, so the preview shows only the layout and animation.
 */
@Preview
@Composable
fun SplashScreenPreview() {
    TimeCountTheme {
        SplashScreen()
    }
}
