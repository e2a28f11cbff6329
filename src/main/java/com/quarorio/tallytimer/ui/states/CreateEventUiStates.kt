/*
 * Create-event screen result: nothing yet, the saved event, or an error message.
 */
package com.quarorio.tallytimer.ui.states

import com.quarorio.tallytimer.data.model.Event

sealed class CreateEventUiStates {
    object Empty : CreateEventUiStates()
    data class Success(val event: Event) : CreateEventUiStates()
    data class Error(val error: String) : CreateEventUiStates()
}
