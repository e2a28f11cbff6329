/*
 * Catch handler for the most recent event flow: it emits one Resource.Error instead of rethrowing,
 * so collectors see an error state and the flow then completes.
 */
package com.quarorio.tallytimer.data.repository

import com.quarorio.tallytimer.common.utility.Resource
import com.quarorio.tallytimer.data.model.Event
import kotlinx.coroutines.flow.FlowCollector

internal class MostRecentEventErrorHandler :
    suspend (FlowCollector<Resource<Event>>, Throwable) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<Resource<Event>>,
        e: Throwable
    ) {
        collector.emit(
            Resource.Error(
                message =
                "An error occurred while fetching event with reminders: ${e.message}",
            )
        )
    }
}
