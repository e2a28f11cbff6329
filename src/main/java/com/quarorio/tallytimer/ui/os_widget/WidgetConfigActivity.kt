package com.quarorio.tallytimer.ui.os_widget

const val MOST_RECENT_EVENT = -357986
