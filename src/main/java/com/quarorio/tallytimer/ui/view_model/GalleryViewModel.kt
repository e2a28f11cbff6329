/*
 * Searches Unsplash photos through a Ktor client and exposes the results as Compose state. It also
 * resolves a photo's download location and starts a download-and-save on the IO dispatcher.
 * galleryUiState moves from null to Loading to Success or Error, and searchJob keeps only the
 * newest search able to write it. Each coroutine rethrows cancellation, so a cancelled request
 * never turns into an Error state.
 */
package com.quarorio.tallytimer.ui.view_model

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.data.model.unsplash.DownloadLocation
import com.quarorio.tallytimer.data.model.unsplash.SearchPhotos
import com.quarorio.tallytimer.ui.states.DownloadImageStates
import com.quarorio.tallytimer.ui.states.GalleryUiStates
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "GalleryViewModel"

class GalleryViewModel(
    private val client: HttpClient,
    context: Context,
) : ViewModel() {

    private val baseUrl = context.getString(R.string.unsplash_base_url)
    private val accessKey = context.getString(R.string.unsplash_access_key)

    private val _galleryUiState = mutableStateOf<GalleryUiStates?>(null)
    val galleryUiState: State<GalleryUiStates?> = _galleryUiState

    /**
     * Internal rather than private, so other code in the module can set the download state as well
     * as read it.
     */
    internal val _downloadImageStates = mutableStateOf<DownloadImageStates?>(null)
    val downloadImageStates: State<DownloadImageStates?> = _downloadImageStates

    private var searchJob: Job? = null

    // Unsplash takes the access key as "Authorization: Client-ID <key>".
    private fun HttpRequestBuilder.auth() = header("Authorization", "Client-ID $accessKey")

    fun getPhotos(query: String) {
        // Cancelling the previous search stops a slow earlier response from overwriting a newer
        // one: typing "cat" then "dog" leaves only "dog" able to set the state.
        searchJob?.cancel()
        val text = query.trim()
        // A blank query such as "  " trims to empty and yields an empty Success without sending a
        // request.
        if (text.isEmpty()) {
            // Nothing to search for: the screen shows its hint.
            _galleryUiState.value = GalleryUiStates.Success(emptyList())
            return
        }
        _galleryUiState.value = GalleryUiStates.Loading
        searchJob = viewModelScope.launch {
            _galleryUiState.value = try {
                val photos = client.get<SearchPhotos>("${baseUrl}search/photos") {
                    auth()
                    parameter("query", text)
                    // Only one page of 30 is requested; no later pages are fetched.
                    parameter("per_page", 30)
                }
                // An empty result becomes an Error, so a search with no matches reads differently
                // from a blank query's empty Success.
                if (photos.results.isEmpty()) {
                    GalleryUiStates.Error("No photos found for \"$text\"")
                } else {
                    GalleryUiStates.Success(photos.results)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "getPhotos: $text", e)
                GalleryUiStates.Error("Could not load photos, please try again")
            }
        }
    }

    fun getDownloadLocation(url: String, onReady: (String) -> Unit, onFailure: (String) -> Unit) {
        viewModelScope.launch {
            // Any failure is turned into an empty string, so an empty URL in the response is
            // treated the same as a failed request.
            val location = try {
                client.get<DownloadLocation>(url) { auth() }.url
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "getDownloadLocation: $url", e)
                ""
            }
            // Callbacks run in viewModelScope, on the main dispatcher, and neither runs if the
            // coroutine is cancelled.
            if (location.isNotEmpty()) onReady(location) else onFailure("Could not get the photo")
        }
    }

    fun downloadAndSaveImage(imageUrl: String, context: Context) {
        // Loading is set before the coroutine starts, so the UI sees it at once.
        _downloadImageStates.value = DownloadImageStates.Loading
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The helper gets this view model and is invoked with the coroutine scope; any
                // exception other than cancellation becomes the Error state below.
                DownloadAndSaveImage(context, imageUrl, this@GalleryViewModel)(this)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "downloadAndSaveImage: $imageUrl", e)
                _downloadImageStates.value = DownloadImageStates.Error("Failed to download image")
            }
        }
    }

    /**
     * Suspends the caller until the IO work finishes, then returns the helper's Uri or null.
     */
    suspend fun saveImageToFiles(bitmap: Bitmap, context: Context): Uri? = withContext(Dispatchers.IO) {
        SaveImageToFiles(context, bitmap)(this)
    }

    fun clearGalleryUiState() {
        _galleryUiState.value = null
    }

    fun clearDownloadImageState() {
        _downloadImageStates.value = null
    }
}
