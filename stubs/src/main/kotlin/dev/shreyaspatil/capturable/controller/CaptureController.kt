// Stand-in for the "capturable" library (dev.shreyaspatil.capturable), written for this project
// because no package registry reachable here serves it. Only the members the app calls exist.
package dev.shreyaspatil.capturable.controller

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

/** Creates a [CaptureController] to pass to `Modifier.capturable`. */
@Composable
fun rememberCaptureController(): CaptureController {
    val graphicsLayer = rememberGraphicsLayer()
    val scope = rememberCoroutineScope()
    return remember(graphicsLayer, scope) { CaptureController(graphicsLayer, scope) }
}

/**
 * Captures the content of the element it is attached to with `Modifier.capturable`.
 * A capture is taken right after the next draw of that element, so state changed just before
 * [captureAsync] (e.g. hiding buttons) is already reflected in the image.
 */
@Stable
class CaptureController internal constructor(
    internal val graphicsLayer: GraphicsLayer,
    private val scope: CoroutineScope,
) {
    private class Request(val config: Bitmap.Config, val result: CompletableDeferred<ImageBitmap>)

    private val pending = mutableListOf<Request>()

    // Read while drawing, so a new request makes the capturable element draw again.
    private var requested by mutableIntStateOf(0)
    private var served = 0

    /** Captures the element's pixels on its next draw; the result has the given [config]. */
    fun captureAsync(config: Bitmap.Config = Bitmap.Config.ARGB_8888): Deferred<ImageBitmap> {
        val request = Request(config, CompletableDeferred())
        synchronized(pending) { pending += request }
        requested++
        return request.result
    }

    /** Called by `Modifier.capturable` each time [graphicsLayer] has been recorded. */
    internal fun onLayerRecorded() {
        if (requested == served) return
        served = requested
        val requests = synchronized(pending) { pending.toList().also { pending.clear() } }
        if (requests.isEmpty()) return
        scope.launch {
            try {
                val image = graphicsLayer.toImageBitmap()
                requests.forEach { it.result.complete(image.withConfig(it.config)) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Handed to the caller's await() rather than crashing the composition's scope.
                requests.forEach { it.result.completeExceptionally(e) }
            }
        }.invokeOnCompletion { cause ->
            if (cause != null) requests.forEach { it.result.completeExceptionally(cause) }
        }
    }
}

private fun ImageBitmap.withConfig(config: Bitmap.Config): ImageBitmap {
    val bitmap = asAndroidBitmap()
    return if (bitmap.config == config) this else bitmap.copy(config, false).asImageBitmap()
}
