package com.quarorio.tallytimer

import android.app.AlarmManager
import android.content.Context
import android.os.Build

/**
 * Whether exact alarms may be scheduled; always true below Android 12 (API 31).
 */
fun checkAlarmAndReminderPermission(context: Context): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    return alarmManager.canScheduleExactAlarms()
}
