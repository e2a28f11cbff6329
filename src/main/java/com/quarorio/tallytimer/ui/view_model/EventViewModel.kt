package com.quarorio.tallytimer.ui.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quarorio.tallytimer.common.utility.PrefKeys
import com.quarorio.tallytimer.common.utility.Resource
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.data.model.UserPreference
import com.quarorio.tallytimer.data.repository.Repository
import com.quarorio.tallytimer.ui.states.HomeUiStates
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

private const val TAG = "EventViewModel"

class EventViewModel(
    private val repository: Repository<UserPreference, Event>
) : ViewModel() {
    internal val _eventList = MutableStateFlow<HomeUiStates>(HomeUiStates.Loading)
    val eventList = _eventList.asStateFlow()

    val sortType = repository.getPref(PrefKeys.SORT_BY)
        .map { pref ->
            println("$TAG ${pref.copy()}")
            when (pref) {
                is Resource.Success -> pref.data?.preference?.get(PrefKeys.SORT_BY) ?: "Date"
                is Resource.Empty -> "Date"
                is Resource.Error -> "Date"
            }
        }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            null
        )


    fun insertEvent(event: Event) {
        viewModelScope.launch {
            repository.insertItem(event)
        }
    }

    fun updateEvent(event: Event) {
        viewModelScope.launch {
            repository.update(event)
        }
    }

    fun updateOnlySortOrder(list: List<Event>){
        viewModelScope.launch {
            repository.updateList(list)
        }
    }

    fun upsertFavoriteEvents(event: Event){
        viewModelScope.launch {
            repository.upsertFavoriteEvent(event)
        }
    }

    fun getEvents(isFavorite: Boolean, query: String) {
        viewModelScope.launch {
            repository.getAllItems()
                .flatMapLatest { resource ->
                   println("$TAG ${resource.data}")
                    if (isFavorite)
                        flow { emit(resource.copy(data = resource.data.filter { it.favorite }.reversed())) }
                    else
                        flow { emit(resource) }
                }
                .collect(
                    EventViewModelGetEventsClosure1x1(sortType.value, query, this@EventViewModel, isFavorite)
                )
        }
    }

    fun getSelectedEvents(list: List<String>){
        viewModelScope.launch {
            repository.getSelectedItems(list)
            .collect{ res ->
                when (res) {
                    is Resource.Error -> _eventList.value = HomeUiStates.Error("An unexpected error occurred")
                    Resource.Empty -> _eventList.value = HomeUiStates.Error("Something went wrong!")
                    is Resource.Success -> {
                        if (res.data.isNullOrEmpty()) {
                            _eventList.value = HomeUiStates.Error("There are no events to export.\nAdd some to see them here!")
                        } else {
                            _eventList.value = HomeUiStates.Success(res.data)
                        }
                    }
                }
            }
        }
    }

    fun updateSortType(value: String) {
        viewModelScope.launch {
            repository.upsertPref(PrefKeys.SORT_BY, value)
        }
    }

    fun deleteEvents(event: Event) {
        viewModelScope.launch {
            repository.deleteItem(event)
        }
    }

    fun deleteAllEvents(){
        viewModelScope.launch {
            repository.deleteAllItems()
        }
    }

}
