/*
 * List item content as a callable: it takes the event at the index and shows it as an EventWidget;
 * tapping it navigates to DetailsRoute with that event's id.
 */
package com.quarorio.tallytimer.ui.screen.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.ui.utility.DetailsRoute
import com.quarorio.tallytimer.ui.widgets.EventWidget

class EventListItemContent(
    private val items: List<Event>,
    private val navController: NavHostController?
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val event = items[index]

        // The click handler is remembered with event and controller as keys, so it is recreated
        // only when one of them changes.
        EventWidget(
            event,
            onItemClick = remember(event, navController) {
                {
                    // A null id or a null controller turns the click into a no-op.
                    event.id?.let { id ->
                        navController?.navigate(DetailsRoute(id))
                    }
                }
            }
        )
    }
}
