/*
 * Serializable links object for a user, holding one required html string.
 */
package com.quarorio.tallytimer.data.model.unsplash

import kotlinx.serialization.Serializable

@Serializable
data class UserLinks(val html: String)
