/*
 * Shares a bitmap through the system chooser. It writes the bitmap to a fixed PNG file in the
 * app's cache, turns that file into a content URI via FileProvider and sends it with a promotional
 * text. Each share overwrites the same file.
 */
package com.quarorio.tallytimer.common.utility

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import com.quarorio.tallytimer.R
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

@Throws(FileNotFoundException::class)
fun Context.shareImage(bitmap: Bitmap) {
    val uri = saveImageToCache(bitmap)
    val text = getString(R.string.text_share_promote)
    val shareIntent = Intent().apply {
        action = Intent.ACTION_SEND
        type = "image/png"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_TEXT, text)
        // The read grant lets the receiving app open the content URI.
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
    }

    startActivity(Intent.createChooser(shareIntent, "Share Countdown Poster..."))
}

@Throws(FileNotFoundException::class)
private fun Context.saveImageToCache(bitmap: Bitmap): Uri? {
    val cachePath = File(cacheDir, "images")
    cachePath.mkdirs()
    val file = File(cachePath, "shared_image.png")
    FileOutputStream(file).use { fileOutputStream ->
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
    }
    // The authority, the package name plus ".provider", must match a FileProvider declared for
    // this app.
    return FileProvider.getUriForFile(this, "$packageName.provider", file)
}
