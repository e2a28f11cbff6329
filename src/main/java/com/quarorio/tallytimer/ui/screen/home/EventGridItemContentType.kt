package com.quarorio.tallytimer.ui.screen.home

import com.quarorio.tallytimer.data.model.Event

class EventGridItemContentType(
    private val items: List<Event>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // No content type; the item is still looked up
        items[index]
        return null
    }
}
