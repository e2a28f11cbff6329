package com.quarorio.tallytimer.ui.os_widget

import androidx.compose.runtime.Composable
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.ui.widgets.EventWidget
import com.quarorio.tallytimer.ui.widgets.RecentEventWidget

/** One pickable card: the MOST_RECENT_EVENT entry as "Most Recent Event", others with their countdown. */
@Composable
internal fun eventItem(eventList: List<Event>, context: WidgetConfigActivity, eventId: Int) {
    val event = eventList[eventId]
    if (event.id == MOST_RECENT_EVENT) {
        RecentEventWidget(event = event, onItemClick = { context.updateWidget(context, event) })
    } else {
        EventWidget(event = event, onItemClick = { context.updateWidget(context, event) })
    }
}
