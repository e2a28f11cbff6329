package com.quarorio.tallytimer.ui.os_widget

import androidx.glance.action.ActionParameters

internal val eventIdKey = ActionParameters.Key<Int>("key_event_id")
internal val eventTitleKey = ActionParameters.Key<String>("key_event_title")
private const val TAG = "CounterWidget"
