/*
 * Serializable set of links to one photo at several sizes.
 */
package com.quarorio.tallytimer.data.model.unsplash

import kotlinx.serialization.Serializable

@Serializable
data class Urls(
    val raw: String,
    val full: String,
    val regular: String,
    val small: String,
    val thumb: String,
)
