package com.quarorio.tallytimer.ui.view_model

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.util.UUID

// Writes the bitmap as a PNG into the app's files dir, which the system does not clear as it may the cache, and returns a content URI, or null if compression fails.
internal class SaveImageToFiles(
    private val context: Context,
    private val bitmap: Bitmap,
) : suspend (CoroutineScope) -> Uri? {

    override suspend fun invoke(scope: CoroutineScope): Uri? {
        val uuid = UUID.randomUUID()
        val fileName = "IMG_$uuid.png"
        val file = File(context.filesDir, fileName)

        return file.outputStream().use { outputStream ->
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.provider",
                    file
                )
            } else {
                null
            }
        }
    }
}
