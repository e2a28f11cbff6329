/*
 * Redraws only the counter widget bound to one event. It scans the given Glance ids for the one
 * whose stored event_of_widget_<appWidgetId> preference equals eventId, then updates that widget
 * alone. If nothing matches it returns quietly, and exceptions are logged instead of thrown.
 */
package com.quarorio.tallytimer.ui.screen.event

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import com.quarorio.tallytimer.ui.os_widget.CounterWidget
import kotlinx.coroutines.CoroutineScope

internal class UpdateWidgetOfEvent(
    private val widgetIds: List<GlanceId>,
    private val manager: GlanceAppWidgetManager,
    private val eventId: Int,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The first match wins, so when two widgets store the same event only the first is
            // refreshed.
            val glanceId = widgetIds.firstOrNull { widgetID ->
                val addedID = manager.getAppWidgetId(widgetID)
                // The key embeds the platform app widget id, so widget id 42 is read from
                // event_of_widget_42.
                getAppWidgetState<Preferences>(context, PreferencesGlanceStateDefinition, widgetID)[intPreferencesKey("event_of_widget_$addedID")] == eventId
            } ?: return
            // State is left unchanged before the widget is redrawn
            updateAppWidgetState(context, glanceId){ _ ->
            }
            val widget = CounterWidget()
            widget.update(context, glanceId)
        } catch (e: Exception) {
            Log.d("EventDetailsScreen", "EventDetailsScreen:Failed update widget ${e.message}")
            e.printStackTrace()
        }
    }
}
