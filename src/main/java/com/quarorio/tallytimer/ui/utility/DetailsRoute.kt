package com.quarorio.tallytimer.ui.utility

import kotlinx.serialization.Serializable

/**
 * eventId is also filled from the deep link https://app.example/event/{eventId}.
 */
@Serializable
data class DetailsRoute(val eventId: Int)
