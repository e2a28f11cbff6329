/*
 * Loads an image from a URL with Coil and saves it as a PNG in the shared Pictures collection,
 * returning the new content URI as a string. downloadCover runs the request, takes the bitmap from
 * a successful result and passes it to saveImageToMediaStore, which inserts the MediaStore row and
 * writes the bytes on the IO dispatcher. A failed load, insert or stream open ends in null.
 */
package com.quarorio.tallytimer.common.utility

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun downloadCover(context: Context, imageUrl: String): String? {
    val imageLoader = ImageLoader(context)
    // Hardware bitmaps are turned off so the result is an ordinary bitmap whose pixels can be read
    // for compression.
    val request = ImageRequest.Builder(context)
        .data(imageUrl)
        .allowHardware(false)
        .build()

    val result = imageLoader.execute(request)

    if (result is SuccessResult) {
        val drawable = result.drawable as BitmapDrawable
        val bitmap = drawable.bitmap
        val uri = saveImageToMediaStore(context, bitmap)

        return uri
    } else {
        return null
    }
}

suspend fun saveImageToMediaStore(context: Context, bitmap: Bitmap): String? {
    return withContext(Dispatchers.IO) {
        // The random UUID gives every saved file a distinct name.
        val filename = "IMG_${UUID.randomUUID()}.png"
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/")
        }

        val imageUri =
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        imageUri?.let { uri ->
            context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                // Returning inside use closes the stream before the URI string leaves withContext.
                return@withContext uri.toString()
            }
        }
        // Reached when the insert or openOutputStream gives null.
        return@withContext null
    }
}
