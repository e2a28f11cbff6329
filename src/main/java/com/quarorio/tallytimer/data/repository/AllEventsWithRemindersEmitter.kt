/*
 * Flow body that chooses the DAO query for favorite events or for all events, each with reminders,
 * and forwards every emission through AllEventsWithRemindersCollector to the outer collector.
 */
package com.quarorio.tallytimer.data.repository

import com.quarorio.tallytimer.common.utility.Resource
import com.quarorio.tallytimer.data.model.Event
import kotlinx.coroutines.flow.FlowCollector

internal class AllEventsWithRemindersEmitter(
    private val isFavoriteEvents: Boolean,
    private val repositoryImpl: EventRepositoryImpl,
) : suspend (FlowCollector<Resource.Success<List<Event>>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Resource.Success<List<Event>>>) {
        // This branch runs only when isFavoriteEvents is true, so the query always gets isFavorite
        // = true.
        val flow = if (isFavoriteEvents) {
            repositoryImpl.eventDao.getFavoriteEventsWithRemindersFlow(isFavorite = isFavoriteEvents)
        }
        else {
            repositoryImpl.eventDao.getAllEventsWithRemindersFlow()
        }

        flow.collect(
            collector = AllEventsWithRemindersCollector(collector = collector),
        )
    }
}
