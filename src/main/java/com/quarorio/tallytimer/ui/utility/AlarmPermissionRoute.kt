/*
 * Serializable singleton with no fields, so every instance serializes identically.
 */
package com.quarorio.tallytimer.ui.utility

import kotlinx.serialization.Serializable

@Serializable
object AlarmPermissionRoute
