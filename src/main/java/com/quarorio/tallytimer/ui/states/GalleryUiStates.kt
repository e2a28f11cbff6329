/*
 * Gallery screen state: loading, a list of Unsplash search results, or an error text.
 */
package com.quarorio.tallytimer.ui.states

import com.quarorio.tallytimer.data.model.unsplash.Result

sealed class GalleryUiStates {
    object Loading : GalleryUiStates()
    data class Success(val data: List<Result>) : GalleryUiStates()
    data class Error(val error: String) : GalleryUiStates()
}
