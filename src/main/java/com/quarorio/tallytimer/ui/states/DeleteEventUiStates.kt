/*
 * Delete outcome: idle, a deleted flag, or an error message.
 */
package com.quarorio.tallytimer.ui.states

sealed class DeleteEventUiStates {
    object Empty : DeleteEventUiStates()
    data class Success(val deleted: Boolean) : DeleteEventUiStates()
    data class Error(val error: String) : DeleteEventUiStates()
}
