/*
 * Serializable value holding one Boolean, encodable and decodable by kotlinx.serialization.
 */
package com.quarorio.tallytimer.ui.utility

import kotlinx.serialization.Serializable

@Serializable
data class UserSelectionRoute(val change: Boolean)
