/*
 * Suspend action that asks Glance to redraw every placed CounterWidget. Any Exception is logged
 * and swallowed, so a failed refresh does not reach the caller.
 */
package com.quarorio.tallytimer.ui.screen.event

import android.content.Context
import android.util.Log
import androidx.glance.appwidget.updateAll
import com.quarorio.tallytimer.ui.os_widget.CounterWidget
import kotlinx.coroutines.CoroutineScope

internal class UpdateAllCounterWidgets(
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val glanceAppWidget = CounterWidget()
            glanceAppWidget.updateAll(context) // Trigger widget update for all here
        } catch (e: Exception) {
            Log.d("CreateEventScreen", "CreateEventScreen:Failed update widget ${e.message}")
            e.printStackTrace()
        }
    }
}
