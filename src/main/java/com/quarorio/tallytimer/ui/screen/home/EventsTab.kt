/*
 * Shows the home screen's event list: a title, a search field with a favourites toggle, then the
 * events as a list or a two-column grid. Settings come from HomeViewModel and the list state from
 * EventViewModel; both are read during composition. A change in settings re-runs the event query
 * through a LaunchedEffect, and each keystroke in the search field re-runs it with the typed text.
 * The results come back through EventViewModel's list state, and this screen recomposes from that
 * state.
 */
package com.quarorio.tallytimer.ui.screen.home

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.ui.states.HomeUiStates
import com.quarorio.tallytimer.ui.theme.nunito
import com.quarorio.tallytimer.ui.view_model.EventViewModel
import com.quarorio.tallytimer.ui.view_model.HomeViewModel
import com.quarorio.tallytimer.ui.widgets.GeneralAlert
import com.quarorio.tallytimer.ui.widgets.TimeCountHomeSearch
import com.quarorio.tallytimer.ui.widgets.backgroundColor
import java.util.Locale

private const val TAG = "EventsTab"

@Composable
fun EventsTab(
    controller: NavHostController? = null,
    eventViewModel: EventViewModel? = null,
    homeViewModel: HomeViewModel? = null
) {
    // Null when no HomeViewModel is given, as in the preview; every later read of settings
    // therefore uses safe calls or defaults.
    val settings = homeViewModel?.settingsState?.value
    val homeUiState = eventViewModel?.eventList?.value
    var searchTextState by remember { mutableStateOf("") }

    // Keyed on settings, so the query re-runs whenever the settings value changes, such as after
    // the favourites toggle below. It passes only the order and favourite flag, not
    // searchTextState. The !! requires settings to be present whenever an EventViewModel exists.
    // With a null eventViewModel the safe call skips evaluating its arguments, so the !! is never
    // reached.
    LaunchedEffect(settings) {
        eventViewModel?.getEvents(
            settings?.eventOder ?: "Manual",
            settings?.showFavorite!!
        )
        Log.d(TAG, "EventsTab: LaunchedEffect ${settings?.showFavorite}")
    }
    // Drives the delete-all confirmation. It stays false until the title is tapped, and either
    // button resets it so the alert closes.
    var deleteAllDialog by remember { mutableStateOf(false) }
    GeneralAlert(
        message = "Are you sure you want to delete all events? This action cannot be undone.",
        show = deleteAllDialog,
        positiveButtonText = "Delete",
        onPositiveButtonClick = {
            eventViewModel?.deleteAllEvents()
            deleteAllDialog = false
        },
        onNegativeButtonClick = {
            deleteAllDialog = false
        }
    )
    // The background is applied before statusBarsPadding, so the colour also fills the area behind
    // the status bar, while the content starts below it.
    Column(
        modifier = Modifier
            .background(backgroundColor)
            .statusBarsPadding()
            .padding(top = 16.dp)
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // title
        Text(
            text = (if (settings?.showFavorite == true) "Favourites Events" else "All Events").uppercase(Locale.ROOT),
            modifier = Modifier.clickable {
                // Tapping the title is the only way into the delete-all dialog on this screen.
                deleteAllDialog = true
            },
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 16.sp,
            fontFamily = nunito,
            fontWeight = FontWeight.Medium,
            letterSpacing = 4.sp
        )

        // search
        Row(
            modifier = Modifier
                .padding(top = 10.dp)
                .fillMaxWidth()
                .wrapContentHeight()
                .shadow(2.dp, RoundedCornerShape(9.dp))
                .background(MaterialTheme.colorScheme.surface, shape = RoundedCornerShape(9.dp)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 0.8 and 0.2 weights give the search field four fifths of the row and the
            // favourites button the rest.
            Box(
                modifier = Modifier
                    .weight(0.8f)
            ) {
                // Each change stores the text and immediately re-queries with the current order,
                // favourite flag and the new text. Like the effect above, this relies on settings
                // being non-null.
                TimeCountHomeSearch(
                    text = searchTextState,
                    onTextChanged = {
                        searchTextState = it
                        eventViewModel?.getEvents(
                            settings?.eventOder ?: "Manual",
                            settings?.showFavorite!!,
                            it
                        )
                    },
                    onInputDone = {
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 0.dp, vertical = 5.dp)
                        .fillMaxWidth(),
                    hint = "Search"
                )
            }
            // Thin separator between the search field and the favourites button, fixed at 30dp
            // tall.
            VerticalDivider(modifier = Modifier.height(30.dp), thickness = 0.5.dp)
            Box(
                modifier = Modifier
                    .weight(0.2f),
                contentAlignment = Alignment.Center,
            ) {
                // favorite switch
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .clickable {
                            // Builds a copy of the settings with only showFavorite flipped.
                            // Handing it to setSettingsState produces a new settings value, which
                            // is the key the LaunchedEffect watches.
                            val updatedSettings =
                                settings?.copy(showFavorite = !settings.showFavorite)
                            homeViewModel?.setSettingsState(updatedSettings!!)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // Filled bookmark when favourites are shown, outline otherwise; a null
                    // settings shows the outline.
                    Icon(
                        painter = painterResource(
                            id = if (settings?.showFavorite == true) R.drawable.ic_bookmark_fill else R.drawable.ic_bookmark
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .size(30.dp),
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
        }
        // Error and Success are checked separately. Any other state, or a null state, draws
        // nothing below the search row.
        if (homeUiState is HomeUiStates.Error) {
            ErrorLayout(
                message = homeUiState.error,
                rawRes = R.raw.empty_event,
                modifier = Modifier
            )
        }
        if (homeUiState is HomeUiStates.Success) {
            val list = homeUiState.data
            // Only the exact string "List" selects the list view; any other value, including a
            // null settings, falls through to the grid.
            if (settings?.layout == "List") {
                // list view
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Items are keyed by id, so rows keep their identity when the order changes.
                    // The keys must be unique, because Compose lazy layouts reject duplicate keys.
                    itemsIndexed(items = list, key = { index, eventsItemData ->
                        eventsItemData.id.toString()
                    }) { index, eventsItemData ->
                        EventItem(eventsItemData = eventsItemData, controller = controller)
                    }
                    // Appended after the last event, so it scrolls in at the end of the list.
                    item {
                        EventsTabFooter()
                    }
                }
            } else {
                // grid view
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Same keying rule as the list view, applied to the two fixed columns of the
                    // grid.
                    itemsIndexed(items = list, key = { index, eventsItemData ->
                        eventsItemData.id.toString()
                    }) { index, eventsItemData ->
                        EventItem(eventsItemData = eventsItemData, controller = controller)
                    }
                    // Without a span argument the footer takes one grid cell, not the full row
                    // width.
                    item {
                        EventsTabFooter()
                    }
                }
            }


        }

    }
}

/**
 * All parameters are null here, so no query runs, no list state exists and only the title and
 * search row render.
 */
@Preview
@Composable
fun EventsTabPreview() {
    Surface {
        EventsTab()
    }
}
