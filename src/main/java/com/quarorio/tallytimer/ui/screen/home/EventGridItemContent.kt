/*
 * Grid item content as a callable: it looks up the event at the given index and shows it with
 * EventWidgetGrid, whose click opens that event's details route.
 */
package com.quarorio.tallytimer.ui.screen.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.ui.utility.DetailsRoute
import com.quarorio.tallytimer.ui.widgets.EventWidgetGrid

class EventGridItemContent(
    private val items: List<Event>,
    private val navController: NavHostController?
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val event = items[index]

        // The click lambda is remembered per event and controller, so recomposition reuses the
        // same instance.
        EventWidgetGrid(
            event,
            onItemClick = remember(event, navController) {
                {
                    // A click does nothing if the event has no id or navController is null.
                    event.id?.let { id ->
                        navController?.navigate(DetailsRoute(id))
                    }
                }
            }
        )
    }
}
