/*
 * Lets the user choose which event a newly placed counter widget shows. onCreate reads the widget
 * id from the launching intent and gives up at once if there is none; otherwise it composes a
 * header and a list of active events loaded through EventViewModel. The list puts a copy of the
 * nearest event, under the reserved id MOST_RECENT_EVENT, ahead of the real events. The close
 * button returns a cancelled result. updateWidget returns an OK result, then stores the chosen
 * event id in that widget's Glance state and redraws it.
 */
package com.quarorio.tallytimer.ui.os_widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import com.quarorio.tallytimer.common.utility.showToast
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.data.model.sortedByNearestEvent
import com.quarorio.tallytimer.ui.states.HomeUiStates
import com.quarorio.tallytimer.ui.theme.PRIMARY_COLOR
import com.quarorio.tallytimer.ui.theme.TimeCountTheme
import com.quarorio.tallytimer.ui.theme.WHITE
import com.quarorio.tallytimer.ui.theme.productSans
import com.quarorio.tallytimer.ui.view_model.EventViewModel
import com.quarorio.tallytimer.ui.widgets.backgroundColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Reserved id given to the copied nearest event at the top of the list, so storing it in widget
 * state marks that entry rather than any real event id.
 */
const val MOST_RECENT_EVENT = -357986

class WidgetConfigActivity : ComponentActivity() {
    internal val eventViewModel by viewModel<EventViewModel>()
    /**
     * Zero means no widget id; it is set in onCreate and read by cancelWidgetUpdate, updateWidget
     * and updateWidgetState.
     */
    private var appWidgetId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extras bundle or missing key both give 0, which AppWidgetManager uses as its
        // invalid id; the activity then finishes before setContent, so no UI is built.
        appWidgetId = intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) ?: 0
        if (appWidgetId == 0) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        setContent {
            TimeCountTheme {
                WidgetConfigContent(model = eventViewModel)
            }
        }
    }

    @Composable
    internal fun WidgetConfigContent(
        model: EventViewModel
    ) {
        // Holds the last successful list, so a later Error or any other state keeps showing the
        // previous events instead of clearing them.
        val currentState = remember {
            mutableStateOf(listOf<Event>())
        }
        val eventListResult = model.eventList.value

        // Keyed on Unit, so the fetch runs once each time this content enters composition, not on
        // every recomposition.
        LaunchedEffect(key1 = Unit) {
            model.getAllActiveEvents()
        }

        if (eventListResult is HomeUiStates.Success)
            currentState.value = eventListResult.data
        else if (eventListResult is HomeUiStates.Error)
            this@WidgetConfigActivity.showToast("Failed to fetch events")

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TopBar()

            EventList(currentState.value)
        }
    }

    /**
     * The result carries the widget id with RESULT_CANCELED, so the host does not add the widget.
     */
    private fun cancelWidgetUpdate() {
        val resultValue = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        setResult(Activity.RESULT_CANCELED, resultValue)
        finish()
    }

    /**
     * The result is set and the activity finishes before the state write starts; the write runs in
     * its own IO scope, not tied to this activity, so it continues after finish.
     */
    internal fun updateWidget(context: WidgetConfigActivity, event: Event) {
        Log.d("CounterWidgetX", "updateWidget: ${event.id}")
        val resultValue = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        setResult(Activity.RESULT_OK, resultValue)
        finish()

        CoroutineScope(Dispatchers.IO).launch {
            // Maps the platform int widget id to the GlanceId that the Glance state and update
            // calls need.
            val glanceId = GlanceAppWidgetManager(context).getGlanceIdBy(appWidgetId)
            updateAppWidgetState(context, glanceId) {
                it.updateWidgetState(this@WidgetConfigActivity, event)
            }

            // Runs only after updateAppWidgetState returns, so the redraw sees the new event id.
            CounterWidget().update(context, glanceId)
        }
    }

    /** Stores the picked event's id under the key CounterWidget.WidgetContent reads for this widget. */
    private fun MutablePreferences.updateWidgetState(context: WidgetConfigActivity, event: Event) {
        // The key holds the widget id, e.g. widget 42 gives "event_of_widget_42"; an event with a
        // null id stores nothing, but the widget is still redrawn.
        event.id?.let { this[intPreferencesKey("event_of_widget_${context.appWidgetId}")] = it }
    }

    @Composable
    private fun TopBar() {
        // A 50dp band in the primary colour sits above the header row, so the coloured top area is
        // 105dp tall in all.
        Box(
            Modifier
                .fillMaxWidth()
                .height(50.dp)
                .background(PRIMARY_COLOR)
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(PRIMARY_COLOR)
                .height(55.dp)
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            IconButton(
                onClick = { cancelWidgetUpdate() },
                modifier = Modifier.size(40.dp),
                content = {
                    Icon(
                        imageVector = Icons.Rounded.Close,
                        contentDescription = "Back",
                        tint = WHITE,
                        modifier = Modifier.size(28.dp)
                    )
                }
            )

            Text(
                text = "Select an Event",
                modifier = Modifier.padding(start = 8.dp),
                color = WHITE,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = productSans
            )

            // An empty 40dp box matching the close button, so SpaceBetween leaves the title
            // roughly centred.
            Box(modifier = Modifier.size(40.dp))
        }
    }

    @Composable
    private fun EventList(eventList: List<Event>) {
        // With no events nothing is drawn; this also keeps first() below from throwing on an empty
        // list.
        if (eventList.isEmpty()) return

        // Prepend a copy of the nearest event under a reserved id
        val mostRecentEvent = eventList.sortedByNearestEvent().first().copy(id = MOST_RECENT_EVENT)
        // Example: events A, B and C with B nearest give [B copy, A, B, C], so the nearest event
        // appears twice, first under MOST_RECENT_EVENT.
        val updatedEventList = eventList.toMutableList().apply {
            add(0, mostRecentEvent)
        }
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Keys come from positions ("index0", "index1", ...), and eventId receives the
            // position in updatedEventList, not Event.id; position 0 is always the copied entry.
            itemsIndexed(
                items = updatedEventList,
                key = { index, _ -> "index$index" }
            ) { index, _ ->
                eventItem(
                    eventList = updatedEventList,
                    context = this@WidgetConfigActivity,
                    eventId = index
                )
            }
            // A trailing 50dp spacer lets the last event scroll clear of the bottom edge.
            item(
                key = "spacer",
                content = { Spacer(modifier = Modifier.height(50.dp)) }
            )
        }
    }
}
