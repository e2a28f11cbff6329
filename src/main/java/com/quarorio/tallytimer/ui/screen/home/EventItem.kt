package com.quarorio.tallytimer.ui.screen.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.quarorio.tallytimer.data.model.Event

// List item: an EventWidget that opens the event details.
@Composable
fun LazyItemScope.EventItem(eventsItemData: Event, controller: NavHostController?) {
    EventListItemContent(
        listOf(eventsItemData), controller
    )(this, 0)
}

// Grid item: an EventWidgetGrid that opens the event details.
@Composable
fun LazyGridItemScope.EventItem(eventsItemData: Event, controller: NavHostController?) {
    EventGridItemContent(
        listOf(eventsItemData), controller
    )(this, 0)
}

// Room below the last events, so the bottom menu does not cover them.
@Composable
fun EventsTabFooter() {
    Spacer(
        modifier = Modifier
            .navigationBarsPadding()
            .height(120.dp)
    )
}
