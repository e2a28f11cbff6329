/*
 * Groups days, hours, minutes and seconds as four strings in one value.
 */
package com.quarorio.tallytimer.data.model

data class DayUntil(
    val days: String,
    val hours: String,
    val minutes: String,
    val seconds: String
)
