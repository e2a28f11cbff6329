/*
 * Home screen state: empty, loading, the loaded events, or an error message.
 */
package com.quarorio.tallytimer.ui.states

import com.quarorio.tallytimer.data.model.Event

sealed class HomeUiStates {
    object Empty : HomeUiStates()
    object Loading : HomeUiStates()
    data class Success(val data: List<Event>) : HomeUiStates()
    data class Error(val error: String) : HomeUiStates()
}
