/*
 * Turns each emitted resource of events into the view model's home list state. Errors become Error
 * states, with a fallback message when none is given. An empty or null Success list becomes an
 * Error state worded for favourites or for all events. Other lists are ordered by sortingType and
 * then filtered by the title query. Empty resources leave the current state unchanged.
 */
package com.quarorio.tallytimer.ui.view_model

import com.quarorio.tallytimer.common.utility.Resource
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.data.model.sortedByDateTime
import com.quarorio.tallytimer.data.model.sortedByNearestEvent
import com.quarorio.tallytimer.ui.states.HomeUiStates
import kotlinx.coroutines.flow.FlowCollector

internal class EventListCollector(
    private val sortingType: String?,
    private val query: String,
    private val viewModel: EventViewModel,
    private val isFavorite: Boolean
) : FlowCollector<Resource<List<Event>>> {
    override suspend fun emit(value: Resource<List<Event>>) {
        when (value) {
            is Resource.Error -> {
                viewModel._eventList.value = HomeUiStates.Error(value.message ?: "An unexpected error occurred")
            }
            is Resource.Empty -> {}

            is Resource.Success -> {
                if (value.data.isNullOrEmpty()) {
                    if (isFavorite) viewModel._eventList.value = HomeUiStates.Error("No favorite events found.\nAdd some to see them here!")
                    else viewModel._eventList.value = HomeUiStates.Error("There are no events to display. Click on the + button to add a new event.")
                } else {
                    // "Manual" reverses the stored order and "Closest" uses nearest-event order.
                    // Null or any other value sorts by date and time.
                    val sortedByDateTime = when(sortingType){
                        "Manual" -> value.data.reversed()
                        "Closest" -> value.data.sortedByNearestEvent()
                        else -> value.data.sortedByDateTime()
                    }
                    if (query.isNotEmpty()) {
                        // This is a case-insensitive substring match: for query "lau", the title
                        // "Launch" is kept. A search with no matches is reported as an Error, not
                        // as an empty Success.
                        val result = sortedByDateTime.filter { it.title.contains(query, true) }
                        if (result.isEmpty()) {
                            viewModel._eventList.value = HomeUiStates.Error("Search result not found")
                        } else {
                            viewModel._eventList.value = HomeUiStates.Success(result)
                        }
                    } else {
                        viewModel._eventList.value = HomeUiStates.Success(sortedByDateTime)
                    }
                }
            }
        }
    }
}
