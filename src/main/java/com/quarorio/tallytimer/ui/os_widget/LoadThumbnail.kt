/*
 * Builds the suspend effect body that parses the event's thumbnail string, fetches it with
 * fetchBitmapImg and, only when a bitmap comes back, writes it into the shared provider state.
 */
package com.quarorio.tallytimer.ui.os_widget

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.glance.ImageProvider

import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.data.model.fetchBitmapImg

import kotlinx.coroutines.CoroutineScope

internal fun loadThumbnail(
    eventState: Event,
    context: Context,
    thumbImageProvider: MutableState<ImageProvider>
): suspend CoroutineScope.() -> Unit = {
    val thumbnailUrl = try {
        // Any throwable from parsing becomes null, which skips the fetch and leaves the current
        // image.
        Uri.parse(eventState.thumbnail)
    } catch (e: Throwable) {
        null
    }

    val imgProvider = thumbnailUrl?.let { context.fetchBitmapImg(it) }
    if (imgProvider != null) {
        thumbImageProvider.value = ImageProvider(
            imgProvider
        )
    }
}
