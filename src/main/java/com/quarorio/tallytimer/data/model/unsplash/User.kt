/*
 * Serializable user record: the id and the nested links are required, and the name may be null.
 */
package com.quarorio.tallytimer.data.model.unsplash

import kotlinx.serialization.Serializable

@Serializable
data class User(val id: String, val name: String?, val links: UserLinks)
