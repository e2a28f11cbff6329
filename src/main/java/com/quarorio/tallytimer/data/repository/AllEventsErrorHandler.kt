package com.quarorio.tallytimer.data.repository

import com.quarorio.tallytimer.common.utility.Resource
import com.quarorio.tallytimer.data.model.Event
import kotlinx.coroutines.flow.FlowCollector

// Falls back to an empty list when the events flow fails.
internal class AllEventsErrorHandler :
    suspend (FlowCollector<Resource.Success<List<Event>>>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Resource.Success<List<Event>>>, e: Throwable) {
        collector.emit(Resource.Success(data = emptyList()))
    }
}
