/*
 * Serializable wrapper for one url string; decoding input without url yields a default.
 */
package com.quarorio.tallytimer.data.model.unsplash

import kotlinx.serialization.Serializable

@Serializable
data class DownloadLocation(
    val url: String = "",
)
