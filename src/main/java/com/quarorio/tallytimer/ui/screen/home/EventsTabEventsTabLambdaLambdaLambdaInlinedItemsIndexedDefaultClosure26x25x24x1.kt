package com.quarorio.tallytimer.ui.screen.home

import com.quarorio.tallytimer.data.model.Event

class EventsTabEventsTabLambdaLambdaLambdaInlinedItemsIndexedDefaultClosure26x25x24x1(
    private val key: (index: Int, item: Event) -> Any,
    private val items: List<Event>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
