/*
 * Fetches an image URL with Coil, passes the decoded bitmap to the view model's saveImageToFiles,
 * and publishes the outcome on the view model's download state: Success with the file URI as a
 * string, or Error. It is a suspending function object invoked with a scope, which the body does
 * not use.
 */
package com.quarorio.tallytimer.ui.view_model

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.quarorio.tallytimer.ui.states.DownloadImageStates
import kotlinx.coroutines.CoroutineScope

// Loads the image without hardware bitmaps so it can be written to a file.
internal class DownloadAndSaveImage(
    private val context: Context,
    private val imageUrl: String,
    private val viewModel: GalleryViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val loader = ImageLoader(context)
        val request = ImageRequest.Builder(context)
            .data(imageUrl)
            .allowHardware(false)
            .build()

        val result = loader.execute(request)

        val uri = if (result is SuccessResult) {
            val bitmap = (result.drawable as BitmapDrawable).bitmap
            viewModel.saveImageToFiles(bitmap, context)
        } else {
            null
        }

        // A non-success load and a null URI from saving both end in the same Error state with one
        // fixed message.
        if (uri != null) {
            viewModel._downloadImageStates.value = DownloadImageStates.Success(uri.toString())
        } else {
            viewModel._downloadImageStates.value = DownloadImageStates.Error("Failed to download image")
        }
    }
}
