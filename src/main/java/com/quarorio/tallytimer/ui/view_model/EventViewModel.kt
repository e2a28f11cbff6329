/*
 * Holds the Compose state behind the event screens: the event being edited, the event list, the
 * create and delete results, and an in-memory reminder list. Each is a mutable state kept in the
 * class and exposed read-only. A typical edit goes updateEvent while typing, then checkValidation,
 * then saveEvent, with screens observing createEvent and calling clearCreateEventState once they
 * have handled it. Loading and deleting go through the repository inside viewModelScope, so that
 * work is cancelled when the ViewModel is cleared.
 */
package com.quarorio.tallytimer.ui.view_model

import android.content.Context
import android.util.Log

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.quarorio.tallytimer.common.utility.Resource
import com.quarorio.tallytimer.common.utility.showToast
import com.quarorio.tallytimer.common.utility.UserPreferences
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.data.model.Reminder
import com.quarorio.tallytimer.data.model.sortedByNearestEvent
import com.quarorio.tallytimer.domain.repository.EventRepository
import com.quarorio.tallytimer.ui.states.CreateEventUiStates
import com.quarorio.tallytimer.ui.states.DeleteEventUiStates
import com.quarorio.tallytimer.ui.states.HomeUiStates

import kotlinx.coroutines.launch

private const val TAG = "EventViewModel"

class EventViewModel(
    private val repository: EventRepository
) : ViewModel() {

    /**
     * Internal rather than private so code outside this class, such as the list collector, can
     * write to it; a blank Event is the starting point for a new entry.
     */
    internal val _eventState = mutableStateOf(Event())
    val eventState: State<Event> = _eventState

    internal val _eventList = mutableStateOf<HomeUiStates>(HomeUiStates.Empty)
    val eventList: State<HomeUiStates> = _eventList

    private val _createEvent =
        mutableStateOf<CreateEventUiStates>(CreateEventUiStates.Empty)
    val createEvent: State<CreateEventUiStates> = _createEvent

    private val _remindersStates = mutableStateOf<List<Reminder>>(emptyList())
    val remindersStates: State<List<Reminder>> = _remindersStates

    private val _deleteEventUiStates = mutableStateOf<DeleteEventUiStates>(DeleteEventUiStates.Empty)
    val deleteEventUiStates: State<DeleteEventUiStates> = _deleteEventUiStates

    fun updateEvent(event: Event) {
        Log.d("EventViewModel", "updateEvent: ${event.thumbnail}")
        _eventState.value = event
    }

    /**
     * Each call launches another collection, which keeps running until viewModelScope is
     * cancelled.
     */
    fun getEvents(sortingType: String, isFavorite: Boolean = false, query: String = "") {
        viewModelScope.launch {
            // The collector sorts, filters and publishes the events into _eventList
            repository.getAllEventsWithReminders(isFavorite)
                .collect(EventListCollector(sortingType, query, this@EventViewModel, isFavorite))
        }
    }

    // Upcoming events only, nearest first (the widget configuration lists these)
    fun getAllActiveEvents() {
        viewModelScope.launch {
            repository.getAllEventsWithReminders(false).collect {
                // Favorites are not filtered here, and null data is turned into an empty list, so
                // a failed load still shows as Success with no items.
                _eventList.value = HomeUiStates.Success(it.data.orEmpty().sortedByNearestEvent())
            }
        }
    }

    fun saveEvent() {
        // The state is cleared before the upsert starts, so an earlier Success or Error is gone
        // while the save is in flight.
        _createEvent.value = CreateEventUiStates.Empty
        viewModelScope.launch {
            when (val resource = repository.upsertEvent(eventState.value)) {
                is Resource.Success -> {
                    // A Success whose data is false or null is reported as a generic error, not as
                    // a save.
                    if (resource.data == true) {
                        _createEvent.value = CreateEventUiStates.Success(eventState.value)
                    } else {
                        _createEvent.value =
                            CreateEventUiStates.Error("An unexpected error occurred")
                    }
                }

                is Resource.Error -> {
                    _createEvent.value =
                        CreateEventUiStates.Error(resource.message ?: "An unexpected error occurred")
                }
                else -> Unit
            }
        }
    }


    fun clearCreateEventState() {
        _createEvent.value = CreateEventUiStates.Empty
    }


    /**
     * Every emission replaces the edited event, so later database changes to that row overwrite
     * unsaved edits.
     */
    fun getEventFlowById(id: Int) {
        viewModelScope.launch {
            repository.getEventFlowById(id).collect {
                when (it) {
                    is Resource.Success -> {
                        // This throws if a Success arrives carrying null data.
                        _eventState.value = it.data!!
                    }

                    is Resource.Error -> {
                        Log.d("EventViewModel", "getEventFlowById: ${it.message ?: "An unexpected error occurred"}")
                    }

                    else -> Unit
                }
            }
        }
    }

    /**
     * The checks run in order and stop at the first failure, so an event with an empty title and
     * an empty date shows only the title toast.
     */
    fun checkValidation(context: Context): Boolean {
        val event = eventState.value
        if (event.title.isEmpty()) {
            context.showToast("Please enter event title")
            return false
        }

        if (event.date.isEmpty()) {
            context.showToast("Please select event date")
            return false
        }

        if (event.time.isEmpty()) {
            context.showToast("Please enter event time")
            return false
        }
        return true
    }


    /**
     * The preferences are cleared at once, without waiting for the launched delete to finish.
     */
    fun deleteAllEvents() {
        viewModelScope.launch {
            repository.deleteAllEvents()
        }
        UserPreferences.clearAllPreferences()
    }

    fun clearCache() {
        viewModelScope.launch {
            repository.deleteAllEvents()
        }
        UserPreferences.clearCache()
    }
    fun addReminderManually(reminder: Reminder) {
        // A new list is built rather than the old one mutated, so the State gets a new value and
        // observers are notified. Duplicates are allowed.
        val reminders = _remindersStates.value.toMutableList()
        reminders.add(reminder)
        _remindersStates.value = reminders
    }

    fun addReminders(reminders: List<Reminder>) {
        _remindersStates.value = reminders
    }
    /**
     * remove drops only the first element equal to the reminder.
     */
    fun deleteReminder(reminder: Reminder) {
        val reminders = _remindersStates.value.toMutableList()
        reminders.remove(reminder)
        _remindersStates.value = reminders
    }

    fun deleteEvent(event: Event) {
        _deleteEventUiStates.value = DeleteEventUiStates.Empty
        viewModelScope.launch {
            // The result of deleting the event is not checked; the state below is set from the
            // reminder deletion alone. A null id throws inside the coroutine.
            repository.deleteEventById(event.id!!)
           when(val resource = repository.deleteRemindersByEventId(event.id!!)){
                is Resource.Success -> {
                    _deleteEventUiStates.value = DeleteEventUiStates.Success(true)
                }
                is Resource.Error -> {
                    val errorMessage = resource.message ?: "An unexpected error occurred"
                    Log.d("EventViewModel", "deleteEvent: $errorMessage")
                    _deleteEventUiStates.value = DeleteEventUiStates.Error(errorMessage)
                }
                else -> Unit
            }

        }
    }

    fun clearDeleteEventState() {
        // This also resets the edited event to a blank Event, so a screen still showing the
        // deleted event falls back to defaults.
        _eventState.value = Event()
        _deleteEventUiStates.value = DeleteEventUiStates.Empty
    }

}
