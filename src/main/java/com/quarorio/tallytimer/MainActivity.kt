/*
 * Hosts the app's single activity: it reads an optional event id and title from the launching
 * intent, picks the theme from the stored appearance setting, and builds a Compose navigation
 * graph that maps each typed route to a screen. Three view models are injected once in onCreate
 * and handed to every destination that takes them, so those screens share the same instances. The
 * start destination depends on the intent: a real event id skips the splash screen and opens that
 * event's details directly. The private composables at the end only pass the controller, the back
 * stack entry and the view models on to each screen.
 */
package com.quarorio.tallytimer

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navDeepLink
import androidx.navigation.toRoute
import com.quarorio.tallytimer.common.utility.UserPreferences
import com.quarorio.tallytimer.common.utility.showToast
import com.quarorio.tallytimer.ui.screen.event.CreateEventScreen
import com.quarorio.tallytimer.ui.screen.event.EventDetailsScreen
import com.quarorio.tallytimer.ui.screen.event.OnlineGalleryScreen
import com.quarorio.tallytimer.ui.screen.event.RemindersScreen
import com.quarorio.tallytimer.ui.screen.home.HomeScreen
import com.quarorio.tallytimer.ui.screen.onboarding.AlarmPermissionScreen
import com.quarorio.tallytimer.ui.screen.onboarding.NotifyAlertScreen
import com.quarorio.tallytimer.ui.screen.onboarding.SplashScreen
import com.quarorio.tallytimer.ui.screen.onboarding.UserSelectionScreen
import com.quarorio.tallytimer.ui.theme.TimeCountTheme
import com.quarorio.tallytimer.ui.utility.AlarmPermissionRoute
import com.quarorio.tallytimer.ui.utility.CreateRoute
import com.quarorio.tallytimer.ui.utility.DetailsRoute
import com.quarorio.tallytimer.ui.utility.HomeRoute
import com.quarorio.tallytimer.ui.utility.NotifyAlertRoute
import com.quarorio.tallytimer.ui.utility.OnlineGalleryRoute
import com.quarorio.tallytimer.ui.utility.ReminderRoute
import com.quarorio.tallytimer.ui.utility.SplashRoute
import com.quarorio.tallytimer.ui.utility.UserSelectionRoute
import com.quarorio.tallytimer.ui.view_model.EventViewModel
import com.quarorio.tallytimer.ui.view_model.GalleryViewModel
import com.quarorio.tallytimer.ui.view_model.HomeViewModel
import org.koin.android.ext.android.inject

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // -1 means no event was passed; it results both when there are no extras at all and when
        // the key is missing.
        val eventId = intent.extras?.getInt("key_event_id", -1) ?: -1
        // The title is used only for the toast below and stays null when the extra is absent.
        val eventTitle = intent.extras?.getString("key_event_title", null)

        // Let the content draw behind the system bars
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // These are lazy Koin delegates, resolved on first use inside setContent; the same objects
        // are then passed to every route below.
        val eventViewModel: EventViewModel by inject()
        val homeViewModel: HomeViewModel by inject()
        val galleryViewModel: GalleryViewModel by inject()
        setContent {
            val settings = homeViewModel.settingsState.value
            // The appearance string picks the theme. For example, "System Default" follows the
            // device night mode, "Light" gives a light theme, and any other value gives a dark
            // theme. In the check, the infix and binds tighter than ==, so the masked uiMode is
            // compared with UI_MODE_NIGHT_YES.
            val darkTheme = when (settings.appearance) {
                "System Default" -> resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

                "Light", -> false
                else -> true
            }
            // The toast needs both the id and the title. LaunchedEffect(Unit) runs once when this
            // enters the composition, so recompositions do not repeat it.
            if (eventId != -1 && eventTitle != null) {
                LaunchedEffect(Unit) { this@MainActivity.showToast("Opening Event :  $eventTitle") }
            }
            TimeCountTheme(darkTheme = darkTheme, dynamicColor = false) {
                val navController = rememberNavController()
                // For example, eventId 7 starts the graph at DetailsRoute(7), and the splash and
                // onboarding routes are never shown. Without an event id the app starts at
                // SplashRoute.
                val start: Any =if (eventId != -1) DetailsRoute(eventId) else SplashRoute

                NavHost(navController = navController, startDestination = start) {
                    composable<UserSelectionRoute>{
                        userSelectionRouteContent(navController, it, homeViewModel = homeViewModel)
                    }

                    composable<SplashRoute>{ SplashScreen(navController) }


                    composable<NotifyAlertRoute>{
                        notifyAlertRouteContent(navController, homeViewModel = homeViewModel)
                    }



                    composable<AlarmPermissionRoute>{
                        alarmPermissionRouteContent(navController, homeViewModel = homeViewModel)
                    }

                    composable<HomeRoute>{
                        homeRouteContent(navController, eventViewModel = eventViewModel, homeViewModel = homeViewModel)
                    }



                    // Besides normal navigation, this route answers ACTION_VIEW intents whose URI
                    // matches the pattern. The {eventId} segment fills DetailsRoute.eventId, so a
                    // link ending in /event/42 opens event 42.
                    composable<DetailsRoute>(
                        deepLinks = listOf(
                            navDeepLink {
                                uriPattern = "https://app.example/event/{eventId}"
                                action = Intent.ACTION_VIEW
                            }
                        )
                    ){
                        detailsRouteContent(navController, it,eventViewModel = eventViewModel, homeViewModel = homeViewModel)
                    }

                    composable<CreateRoute>{
                        createRouteContent(navController,eventViewModel = eventViewModel, homeViewModel = homeViewModel)
                    }

                    composable<OnlineGalleryRoute>{
                        onlineGalleryRouteContent(navController,eventViewModel = eventViewModel, galleryViewModel = galleryViewModel)
                    }

                    composable<ReminderRoute>{
                        reminderRouteContent(navController,eventViewModel = eventViewModel)
                    }
                }
            }
        }
    }
    /**
     * This runs every time the activity is destroyed, including recreation after a configuration
     * change, so the favorite flag is always false afterward.
     */
    override fun onDestroy() {
        super.onDestroy()
        UserPreferences.setFavorite(false)

    }
}

@Composable
private fun reminderRouteContent(
    navController: NavHostController,
    eventViewModel: EventViewModel
) {
    RemindersScreen(controller = navController, model = eventViewModel)
}

@Composable
private fun onlineGalleryRouteContent(
    navController: NavHostController,
    eventViewModel: EventViewModel,
    galleryViewModel: GalleryViewModel
) {
    OnlineGalleryScreen(controller = navController, model = galleryViewModel, eventModel = eventViewModel)
}

@Composable
private fun createRouteContent(
    navController: NavHostController,
    eventViewModel: EventViewModel,
    homeViewModel: HomeViewModel
) {
    CreateEventScreen(navController = navController, eventModel = eventViewModel, homeModel = homeViewModel)
}

@Composable
private fun detailsRouteContent(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
    eventViewModel: EventViewModel,
    homeViewModel: HomeViewModel
) {
    // toRoute rebuilds the typed DetailsRoute from the entry's arguments, whether it was reached
    // by navigate, as the start destination, or through the deep link above.
    val route = backStackEntry.toRoute<DetailsRoute>()
    EventDetailsScreen(navController, route.eventId, eventViewModel = eventViewModel, homeViewModel = homeViewModel)
}

@Composable
private fun homeRouteContent(
    navController: NavHostController,
    eventViewModel: EventViewModel,
    homeViewModel: HomeViewModel
) {
    HomeScreen(navController = navController, homeViewModel = homeViewModel, eventViewModel = eventViewModel)
}

@Composable
private fun alarmPermissionRouteContent(
    navController: NavHostController,
    homeViewModel: HomeViewModel
) {
    AlarmPermissionScreen(model = homeViewModel, controller = navController)
}

@Composable
private fun notifyAlertRouteContent(navController: NavHostController, homeViewModel: HomeViewModel) {
    NotifyAlertScreen(model = homeViewModel, controller = navController)
}

@Composable
private fun userSelectionRouteContent(navController: NavHostController, backStackEntry: NavBackStackEntry, homeViewModel: HomeViewModel) {
    val route = backStackEntry.toRoute<UserSelectionRoute>()
    // The same route.change value is passed as both popBack and refreshKey, so one flag controls
    // both behaviors of the screen.
    UserSelectionScreen(model = homeViewModel, controller = navController, popBack = route.change, refreshKey = route.change)
}
