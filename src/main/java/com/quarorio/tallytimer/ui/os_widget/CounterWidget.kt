/*
 * Renders a home-screen widget that shows the countdown of an event picked for that widget
 * instance. provideGlance turns the Glance id into the integer app widget id, and WidgetContent
 * uses it to read the stored event id from the widget's Glance preferences. That id chooses
 * between the repository's most-recent-event flow and a flow for one event. An error, or a success
 * with no data, shows a layout that reopens WidgetConfigActivity for this widget. Any other result
 * shows the countdown layout, which opens MainActivity when tapped.
 */
package com.quarorio.tallytimer.ui.os_widget

import androidx.glance.action.ActionParameters
import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.Context
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.appWidgetBackground
import androidx.glance.appwidget.provideContent
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.layout.wrapContentWidth
import com.quarorio.tallytimer.MainActivity
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.common.utility.Resource
import com.quarorio.tallytimer.common.utility.calculateTimeDifference
import com.quarorio.tallytimer.common.utility.checkTimesUp
import com.quarorio.tallytimer.common.utility.textAsBitmap
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.domain.repository.EventRepository
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import org.koin.java.KoinJavaComponent

/**
 * These parameter keys carry the tapped event's id and title into MainActivity.
 */
internal val eventIdKey = ActionParameters.Key<Int>("key_event_id")
internal val eventTitleKey = ActionParameters.Key<String>("key_event_title")
private const val TAG = "CounterWidget"

class CounterWidget : GlanceAppWidget() {
    /**
     * The repository is resolved lazily through Koin on first access, since a GlanceAppWidget is
     * not constructor-injected.
     */
    private val repository: EventRepository by KoinJavaComponent.inject(EventRepository::class.java)


    @SuppressLint("RestrictedApi")
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // The integer id is needed because the preference key that WidgetConfigActivity writes is
        // built from it, not from the GlanceId.
        val widgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)

        provideContent {
            WidgetContent(widgetId)
        }
    }

    @SuppressLint("RestrictedApi")
    @Composable
    fun WidgetContent(glanceId: Int) {

        val appWidgetIdKey =
            intPreferencesKey("event_of_widget_${glanceId}")
        // -404 marks a widget without a stored event
        val eventId = currentState<Preferences>()[appWidgetIdKey] ?: -404
        // The flow is kept across recompositions and rebuilt only when the stored event id
        // changes, so collection does not restart on every frame.
        val eventFlow: Flow<Resource<Event>> = remember(eventId) {
            if (eventId == MOST_RECENT_EVENT) {
                repository.getMostRecentEventFlow()
            } else {
                repository.getEventFlowById(eventId)
            }
        }

        // Collection starts at Resource.Empty, so the first render falls into the else branch and
        // shows Event(id = -1) through the content layout, not the error layout.
        val state = eventFlow.collectAsState(Resource.Empty())
        val event = when (state.value) {
            is Resource.Success -> {
                // A success without data is treated like a missing event.
                state.value.data ?: Event(id = -404)
            }
            is Resource.Error -> {
                Event(id = -404)
            }
            else -> {
                Event(id = -1)
            }
        }

        Log.d("CounterWidget", "WidgetContent: $eventId")
        Log.d("CounterWidget", "WidgetContent: ${event.title} - ${event.id}")
        // Only -404 leads to the error layout; the -1 placeholder still renders a countdown.
        if(event.id == -404){
            ErrorWidgetLayout(text = "Event Not Found", widgetId = glanceId)
        }else{
            WidgetContentLayout(event = event)
        }
    }

    @SuppressLint("RestrictedApi")
    @Composable
    private fun WidgetContentLayout(event: Event) {
        val modifiers = GlanceModifier
        // Any failure to compute the difference, such as an unparsable date or time string, shows
        // "0 Seconds" instead of crashing the widget.
        val countDown = try {
            calculateTimeDifference(
                dateTimeString = "${event.date} ${event.time}",
                timeUnit = event.timeUnit.lowercase(Locale.ROOT)
            )
        } catch (e: Throwable) {
            Pair("0", "Seconds")
        }
        // once the time is up, its label replaces the countdown
        val timesUp = checkTimesUp("${event.date} ${event.time}")
        // If checkTimesUp returns a pair with a non-null second value, that value becomes the
        // whole display with an empty unit; otherwise the computed countdown is shown.
        val finalCountDown = timesUp?.second?.let {
            Pair(it, "")
        } ?: countDown
        val context = LocalContext.current

        Box(
                modifier = modifiers
                    .fillMaxSize()
                    .appWidgetBackground()
                    .cornerRadiusCompat(8, Color.Black.toArgb(), 1F)
                    .clickable(
                        actionStartActivity<MainActivity>(
                            if (event.id != null) {
                                actionParametersOf(
                                    eventIdKey to event.id!!,
                                    eventTitleKey to event.title
                                )
                            } else {
                                actionParametersOf(
                                    eventIdKey to -1,
                                    eventTitleKey to "No Event"
                                )
                            }
                        )
                    ),
            content = { CounterWidgetContent(event, context, timesUp, finalCountDown)() }
        )

    }

    @Composable
    private fun ErrorWidgetLayout(text: String, widgetId: Int) {
        val context = LocalContext.current
        // Tapping the error box opens WidgetConfigActivity with this widget's id in
        // EXTRA_APPWIDGET_ID, so the user can pick an event again.
        Box(
            modifier = GlanceModifier
                .fillMaxSize()
                .cornerRadiusCompat(8, Color.Black.toArgb(), 1F)
                .clickable(
                    actionStartActivity<WidgetConfigActivity>(actionParametersOf(ActionParameters.Key<Int>(AppWidgetManager.EXTRA_APPWIDGET_ID) to widgetId))
                ),
            contentAlignment = Alignment.Center) {
            // The message is drawn into a bitmap with context.textAsBitmap, which is passed the
            // bundled font resource and the text size and color.
            Image(
                provider = ImageProvider(
                    context.textAsBitmap(
                        text = text,
                        textSize = 12.sp,
                        textColor = Color.White,
                        font = R.font.product_sans_bold
                    )
                ),
                contentDescription = null,
                modifier = GlanceModifier
                    .wrapContentWidth()
                    .padding(16.dp)
            )


        }


    }

}
