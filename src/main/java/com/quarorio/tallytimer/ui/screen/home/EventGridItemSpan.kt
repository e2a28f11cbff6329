/*
 * Adapts a span function that also needs the event to the (scope, index) form a lazy grid uses,
 * looking the event up by index. An index outside items throws.
 */
package com.quarorio.tallytimer.ui.screen.home

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.quarorio.tallytimer.data.model.Event

class EventGridItemSpan(
    private val span: (LazyGridItemSpanScope, index: Int, item: Event) -> GridItemSpan,
    private val items: List<Event>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, index, items[index])
    }
}
