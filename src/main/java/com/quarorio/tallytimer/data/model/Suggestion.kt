/*
 * A plain value pairing a numeric id with a title.
 */
package com.quarorio.tallytimer.data.model

data class Suggestion (
    val id: Int,
    val title: String
)
