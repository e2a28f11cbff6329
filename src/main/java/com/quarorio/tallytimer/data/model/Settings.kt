/*
 * Groups the user's display and ordering preferences, each with a default value.
 */
package com.quarorio.tallytimer.data.model

data class Settings(
    val appearance: String = "System Default",
    val layout: String = "List",
    val eventOder: String = "Manual",
    val userProfession: Int = 0,
    val showFavorite: Boolean =false
)
