package com.quarorio.tallytimer.ui.os_widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.updateAll
import com.quarorio.tallytimer.checkAlarmAndReminderPermission
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

const val ACTION_TICK = "com.quarorio.tallytimer.tick"
private const val TAG = "CounterWidgetReceiverXSFD"
private const val PREFIX = "com.quarorio.tallytimer"

class CounterWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = CounterWidget()

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        Log.d(TAG, "onReceive: ${intent.action}")
        if (intent.action == ACTION_TICK || intent.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            updateWidgets(context)
            // Schedule the next update
            scheduleNextUpdate(context)
        }
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        if (checkAlarmAndReminderPermission(context)) {
            // Schedule the next update when widget is first added
            scheduleNextUpdate(context)
        } else {
            // Permission to schedule exact alarms not granted
            requestScheduleExactAlarmPermission(context)
        }
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        // The last widget is gone: cancel the minute's alarm, which would otherwise set itself again
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            Intent(context, CounterWidgetReceiver::class.java).apply { action = ACTION_TICK },
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        ) ?: return
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pendingIntent)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        updateWidgets(context)
    }

    private fun scheduleNextUpdate(context: Context) {
        Log.d(TAG, "scheduleNextUpdate: Function called")
        // Get the AlarmManager instance
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Check if the app has permission to schedule exact alarms (for Android S and above)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            Log.d(TAG, "Cannot schedule exact alarms, permission not granted.")
            return
        }

        // Calculate the next minute timestamp
        val calendar = Calendar.getInstance().apply {
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            add(Calendar.MINUTE, 1) // Add 1 minute to the current time
        }

        // Set up an Intent with ACTION_TICK action
        val alarmIntent = Intent(context, CounterWidgetReceiver::class.java).apply {
            action = ACTION_TICK
        }

        // Set up a PendingIntent with FLAG_IMMUTABLE
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Schedule the exact alarm with AllowWhileIdle option
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            pendingIntent
        )

        Log.d(TAG, "Exact alarm scheduled for: ${calendar.time}")
    }

    private fun requestScheduleExactAlarmPermission(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val intent = Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    private fun updateWidgets(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            CounterWidget().updateAll(context)
        }
    }
}
