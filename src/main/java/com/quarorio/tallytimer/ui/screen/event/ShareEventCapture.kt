/*
 * Suspend action that captures the composable bound to captureController as an ARGB_8888 bitmap
 * and passes it to shareImage. hideActions is set back to false after a successful share and after
 * any ordinary failure.
 */
package com.quarorio.tallytimer.ui.screen.event

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.asAndroidBitmap
import com.quarorio.tallytimer.common.utility.shareImage
import com.quarorio.tallytimer.common.utility.showToast
import dev.shreyaspatil.capturable.controller.CaptureController
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class ShareEventCapture(
    private val captureController: CaptureController,
    private val context: Context,
    private val hideActions: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val deferred = captureController.captureAsync(Bitmap.Config.ARGB_8888)
        try {
            val img = deferred.await()
            context.shareImage(img.asAndroidBitmap())
            hideActions.value = false
        } catch (e: Throwable) {
            // Cancellation is rethrown so the calling coroutine still stops; in that case
            // hideActions keeps its current value.
            if (e is CancellationException) throw e
            Log.d("EventDetailsScreen", "EventDetailsScreen: ${e.message}")
            // Any other failure is logged and shown to the user as a toast with the exception
            // text.
            context.showToast("Error: $e")
            hideActions.value = false
        }
    }
}
