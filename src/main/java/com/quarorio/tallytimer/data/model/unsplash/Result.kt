/*
 * Serializable record nesting Links, Urls and User objects beside color and id, all required.
 */
package com.quarorio.tallytimer.data.model.unsplash

import kotlinx.serialization.Serializable

@Serializable
data class Result(
    val color: String,
    val id: String,
    val links: Links,
    val urls: Urls,
    val user: User
)
