/*
 * Pairs an integer id with a title; as a data class, equality compares both fields.
 */
package com.quarorio.tallytimer.data.model

data class Profession(
    val id: Int,
    val title: String,
)
