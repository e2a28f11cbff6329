package com.quarorio.tallytimer.data.model.unsplash

import kotlinx.serialization.Serializable

// Body of GET search/photos.
@Serializable
data class SearchPhotos(
    val total: Int,
    val total_pages: Int,
    val results: List<Result>,
)
