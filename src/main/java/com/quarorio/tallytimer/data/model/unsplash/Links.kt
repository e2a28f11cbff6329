/*
 * Serializable download links; both required, property names serve directly as JSON keys.
 */
package com.quarorio.tallytimer.data.model.unsplash

import kotlinx.serialization.Serializable

@Serializable
data class Links(
    val download: String,
    val download_location: String,
)
