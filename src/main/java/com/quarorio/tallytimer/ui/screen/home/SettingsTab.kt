/*
 * Renders the settings screen as a scrolling column of grouped rows, each of which opens a dialog,
 * navigates, or calls a context helper. The current values come from the HomeViewModel's settings
 * state, or from a default Settings() when no view model is passed. Four remembered booleans
 * decide which dialog is shown. Choosing an option writes a copy of the settings back through
 * setSettingsState, so the rows' subtitles show the new value on the next composition. Confirming
 * the delete dialog clears every event through EventViewModel and then relaunches MainActivity.
 */
package com.quarorio.tallytimer.ui.screen.home

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.quarorio.tallytimer.MainActivity
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.common.utility.findActivity
import com.quarorio.tallytimer.common.utility.getAppVersion
import com.quarorio.tallytimer.common.utility.openInstagramPage
import com.quarorio.tallytimer.common.utility.openPlayStoreForReview
import com.quarorio.tallytimer.common.utility.openWebPage
import com.quarorio.tallytimer.common.utility.shareAppLink
import com.quarorio.tallytimer.data.model.PROFESSIONS
import com.quarorio.tallytimer.data.model.Settings
import com.quarorio.tallytimer.ui.theme.nunito
import com.quarorio.tallytimer.ui.theme.openSans
import com.quarorio.tallytimer.ui.utility.UserSelectionRoute
import com.quarorio.tallytimer.ui.view_model.EventViewModel
import com.quarorio.tallytimer.ui.view_model.HomeViewModel
import com.quarorio.tallytimer.ui.widgets.CheckBoxDialog
import com.quarorio.tallytimer.ui.widgets.GeneralAlert
import com.quarorio.tallytimer.ui.widgets.SettingItemWidget
import com.quarorio.tallytimer.ui.widgets.getBackgroundColor

/**
 * Calls SettingsTab with every parameter null. The screen then shows Settings() defaults, and any
 * action that needs the controller or a view model does nothing, because those calls use safe
 * calls.
 */
@Preview
@Composable
fun PreviewSettingsTab() {
    Surface {
        SettingsTab()
    }
}

/**
 * Each parameter is nullable with a null default so the preview can build the screen without
 * navigation or view models.
 */
@Composable
fun SettingsTab(
    controller: NavHostController? = null,
    homeViewModel: HomeViewModel? = null,
    eventViewModel: EventViewModel? = null
) {
    val context = LocalContext.current

    // If homeViewModel is null, this falls back to a fresh Settings(), so the subtitles show that
    // class's defaults and nothing is saved.
    val settingsState = homeViewModel?.settingsState?.value ?: Settings()

    // Each flag is held with remember, so it survives recomposition but not a configuration
    // change. When the activity is recreated, an open dialog closes.
    val appearance = remember { mutableStateOf(false) }
    val layout = remember { mutableStateOf(false) }
    val eventOrder = remember { mutableStateOf(false) }
    // Set only by the "Clear Cache" row, so that row's tap leads to the delete-all confirmation
    // below.
    val clearEverythingDialog = remember { mutableStateOf(false) }

    // Always composed, and its visibility is controlled by the show argument rather than by an if
    // block like the option dialogs below.
    GeneralAlert(
        message = "Are you sure you want to delete all events? This action cannot be undone.",
        show = clearEverythingDialog.value,
        positiveButtonText = "Continue",
        onPositiveButtonClick = {
            eventViewModel?.deleteAllEvents()
            clearEverythingDialog.value = false
            // Restart the main screen so it reloads without the deleted events
            context.findActivity()?.finish()
            context.startActivity(Intent(context, MainActivity::class.java))
        },
        onNegativeButtonClick = {
            clearEverythingDialog.value = false
        }
    )

    // Each option dialog is in the composition only while its flag is true. Both dismissing and
    // choosing reset the flag, which removes the dialog on the next recomposition.
    if (appearance.value) {
        val options = listOf("Light", "Dark", "System Default")
        CheckBoxDialog(
            title = "Appearance",
            selectedItem = settingsState.appearance,
            listItem = options,
            onDismiss = { appearance.value = false }
        ) { state ->
            appearance.value = false
            // copy changes only the appearance field and keeps the rest of the snapshot read at
            // the top of this composition. For example, with layout "Grid" and eventOder "Manual",
            // picking "Dark" saves appearance "Dark", layout "Grid" and eventOder "Manual".
            val newSettings = settingsState.copy(appearance = state)
            homeViewModel?.setSettingsState(newSettings)
        }
    }
    if (layout.value) {
        val options = listOf("List", "Grid")
        CheckBoxDialog(
            title = "Layout",
            selectedItem = settingsState.layout,
            listItem = options,
            onDismiss = { layout.value = false }
        ) { state ->
            layout.value = false
            // Same pattern as the appearance dialog, but only the layout field changes.
            val newSettings = settingsState.copy(layout = state)
            homeViewModel?.setSettingsState(newSettings)
        }
    }
    if (eventOrder.value) {
        val options = listOf("Manual", "Date & Time")
        CheckBoxDialog(
            title = "Event Order",
            selectedItem = settingsState.eventOder,
            listItem = options,
            onDismiss = { eventOrder.value = false }
        ) { state ->
            eventOrder.value = false
            // The field name eventOder is used here exactly as Settings declares it.
            val newSettings = settingsState.copy(eventOder = state)
            homeViewModel?.setSettingsState(newSettings)
        }
    }
    // Because background comes before verticalScroll, the fill stays behind the viewport and does
    // not scroll. statusBarsPadding and the top padding come after the scroll, so that space
    // scrolls with the content.
    Column(
        modifier = Modifier
            .background(getBackgroundColor())
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .padding(top = 16.dp)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Customize Your\nExperience".uppercase(),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = Color.Gray,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = nunito,
            letterSpacing = 4.sp
        )
        Spacer(modifier = Modifier.height(20.dp))
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(horizontal = 16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.background
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 5.dp,
                pressedElevation = 10.dp
            ),
        ) {

            // A fixed sample EventCard with hard-coded count, titles and colour. Its selection
            // callback does nothing, so tapping the sample has no effect.
            EventCard(
                selectedEventType = EventCardType.EVENT_COUNTER,
                onSelectedEvent = { },
                count = 5618,
                lastEventTitle = "Last mood",
                countTitle = "Total moods",
                eventTitle = "How are you today!",
                eventColor = "#3365AB",
                unit = "",
            )
        }
        Spacer(modifier = Modifier.height(20.dp))

        // find returns the first PROFESSIONS entry whose id matches, or null. With no match, for
        // example when the stored profession id is not in the list, the subtitle is an empty
        // string.
        val selectedProfession = PROFESSIONS.find { it.id == settingsState.userProfession }
        val professionTitle = selectedProfession?.title ?: ""

        // padding comes before background, so the rounded medium-shape background is inset by 16dp
        // on each side instead of reaching the screen edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .background(
                    MaterialTheme.colorScheme.background,
                    MaterialTheme.shapes.medium
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SettingItemWidget(
                title = "Profession",
                icon = R.drawable.ic_profession,
                subtitle = professionTitle,
                modifier = Modifier.padding(horizontal = 16.dp),
            ){
                // When controller is null, as in the preview, the tap is ignored. Otherwise it
                // pushes the user-selection route with change = true.
                controller?.navigate(UserSelectionRoute(change = true))
            }
        }
        Spacer(modifier = Modifier.height(20.dp))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .background(
                    MaterialTheme.colorScheme.background,
                    MaterialTheme.shapes.medium
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SettingItemWidget(
                title = "Appearance",
                icon = R.drawable.theme,
                subtitle = settingsState.appearance,
                modifier = Modifier.padding(horizontal = 16.dp),
            ) {
                // Only sets the flag. The dialog itself is composed by the if block near the top
                // on the next recomposition.
                appearance.value = true
            }
            SettingItemWidget(
                title = "Layout",
                icon = R.drawable.ic_layout,
                subtitle = settingsState.layout,
                modifier = Modifier.padding(horizontal = 16.dp),
            ) {
                layout.value = true
            }
            SettingItemWidget(
                title = "Event Order",
                icon = R.drawable.ic_event_order,
                subtitle = settingsState.eventOder,
                modifier = Modifier.padding(horizontal = 16.dp),
            ) {
                eventOrder.value = true
            }
        }
        Spacer(modifier = Modifier.height(20.dp))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .background(
                    MaterialTheme.colorScheme.background,
                    MaterialTheme.shapes.medium
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The link rows pass an empty subtitle and, unlike the rows above, use the named
            // onClick argument instead of a trailing lambda. Each one calls a helper on the local
            // context.
            SettingItemWidget(
                title = "FAQs",
                icon = R.drawable.ic_faqs,
                subtitle = "",
                modifier = Modifier.padding(horizontal = 16.dp),
                onClick = {
                    context.openWebPage()
                }
            )
            SettingItemWidget(
                title = "Follow us on Instagram",
                icon = R.drawable.ic_instagram,
                subtitle = "",
                modifier = Modifier.padding(horizontal = 16.dp),
                onClick = {
                    context.openInstagramPage()
                }
            )
            SettingItemWidget(
                title = "Check for Updates",
                icon = R.drawable.ic_playstore,
                subtitle = "",
                modifier = Modifier.padding(horizontal = 16.dp),
                onClick = {
                    context.openPlayStoreForReview()
                }
            )
            // The app name is read from string resources while composing, so the title follows the
            // current locale's resource value.
            SettingItemWidget(
                title = "Rate ${stringResource(id = R.string.app_name)}",
                icon = R.drawable.ic_rate,
                subtitle = "",
                modifier = Modifier.padding(horizontal = 16.dp),
                onClick = {
                    context.openPlayStoreForReview()
                }
            )
            SettingItemWidget(
                title = "Share App",
                icon = R.drawable.ic_share_app,
                subtitle = "",
                modifier = Modifier.padding(horizontal = 16.dp),
                onClick = {
                    context.shareAppLink()
                }
            )
        }
        Spacer(modifier = Modifier.height(20.dp))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .background(
                    MaterialTheme.colorScheme.background,
                    MaterialTheme.shapes.medium
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // No subtitle is passed here, so SettingItemWidget's own default for that parameter is
            // used.
            SettingItemWidget(
                title = "Clear Cache",
                icon = R.drawable.clear_all_events,
                modifier = Modifier.padding(horizontal = 16.dp),
            ) {
                clearEverythingDialog.value = true
            }
        }
        // Centred credit line in small letter-spaced nunito text, with emoji written as Unicode
        // escape sequences.
        Text(
            text = "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83D\uDCBB \uD83D\uDEE0\uFE0F  BY  " + "ALEX MORGAN \uD83C\uDDE7\uD83C\uDDE9",
            modifier = Modifier
                .padding(top = 30.dp)
                .fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = nunito,
            letterSpacing = 2.sp,
            textAlign = TextAlign.Center
        )
        // getAppVersion runs on every recomposition, and its result is joined between the "Version
        // " prefix and a fixed escape suffix.
        Text(
            text = "Version " + context.getAppVersion() + "\u200D\uFE0F",
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 10.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = openSans,
            letterSpacing = 1.sp,
            textAlign = TextAlign.Center
        )
        // The 180dp spacer leaves blank space after the version line, so the scroll can move the
        // last rows well above the bottom edge.
        Spacer(modifier = Modifier.height(180.dp))
    }
}
