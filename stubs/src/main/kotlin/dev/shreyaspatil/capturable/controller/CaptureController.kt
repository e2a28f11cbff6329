// Stand-in for the "capturable" library (dev.shreyaspatil.capturable), written for this project
// because no package registry reachable here serves it. Only the members the app calls exist.
package dev.shreyaspatil.capturable.controller

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/** Creates a [CaptureController] to pass to `Modifier.capturable`. */
@Composable
fun rememberCaptureController(): CaptureController {
    val scope = rememberCoroutineScope()
    return remember(scope) { CaptureController(scope) }
}

/**
 * Captures the pixels of the element it is attached to with `Modifier.capturable`: the host view
 * is drawn into a software bitmap, which is cropped to the element's bounds. A capture waits for
 * the next composition frame, so state changed just before [captureAsync] (e.g. hiding buttons)
 * is already reflected in the image.
 */
@Stable
class CaptureController internal constructor(private val scope: CoroutineScope) {
    /** The view hosting the capturable element, and the element's bounds in that view; set by `Modifier.capturable`. */
    internal var view: View? = null
    internal var bounds: Rect = Rect.Zero

    /** Captures the element's pixels after the next frame; the result has the given [config]. */
    fun captureAsync(config: Bitmap.Config = Bitmap.Config.ARGB_8888): Deferred<ImageBitmap> {
        val result = CompletableDeferred<ImageBitmap>()
        scope.launch {
            // The recomposition of state changed before this call is applied within this frame.
            withFrameNanos { }
            // Handed to the caller's await() rather than crashing the composition's scope.
            result.completeWith(runCatching { capture(config) })
        }.invokeOnCompletion { cause ->
            if (cause != null) result.completeExceptionally(cause)
        }
        return result
    }

    private fun capture(config: Bitmap.Config): ImageBitmap {
        val host = checkNotNull(view) { "capturable element is not attached" }
        val left = bounds.left.roundToInt().coerceIn(0, host.width)
        val top = bounds.top.roundToInt().coerceIn(0, host.height)
        val right = bounds.right.roundToInt().coerceIn(left, host.width)
        val bottom = bounds.bottom.roundToInt().coerceIn(top, host.height)
        check(right > left && bottom > top) { "capturable element has no size" }
        val bitmap = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.translate(-left.toFloat(), -top.toFloat())
        host.draw(canvas)
        val image = if (config == Bitmap.Config.ARGB_8888) bitmap else bitmap.copy(config, false)
        return image.asImageBitmap()
    }
}
