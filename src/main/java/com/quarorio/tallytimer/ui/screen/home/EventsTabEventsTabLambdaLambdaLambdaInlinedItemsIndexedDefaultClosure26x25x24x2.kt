package com.quarorio.tallytimer.ui.screen.home

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.quarorio.tallytimer.data.model.Event

class EventsTabEventsTabLambdaLambdaLambdaInlinedItemsIndexedDefaultClosure26x25x24x2(
    private val span: (LazyGridItemSpanScope, index: Int, item: Event) -> GridItemSpan,
    private val items: List<Event>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span.invoke(scope, index, items[index])
    }
}
