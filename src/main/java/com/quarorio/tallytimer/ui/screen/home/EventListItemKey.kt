/*
 * Turns an (index, event) key function into the index-only key lambda that a lazy list expects.
 */
package com.quarorio.tallytimer.ui.screen.home

import com.quarorio.tallytimer.data.model.Event

class EventListItemKey(
    private val key: (index: Int, item: Event) -> Any,
    private val items: List<Event>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
