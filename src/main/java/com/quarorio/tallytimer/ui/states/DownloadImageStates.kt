/*
 * Image download progress: loading, the saved file path, or an error.
 */
package com.quarorio.tallytimer.ui.states

sealed class DownloadImageStates {
    object Loading : DownloadImageStates()
    data class Success(val filePath: String) : DownloadImageStates()
    data class Error(val error: String) : DownloadImageStates()
}
