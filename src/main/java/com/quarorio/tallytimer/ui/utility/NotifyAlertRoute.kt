/*
 * A serializable singleton with no fields, so its route takes no arguments.
 */
package com.quarorio.tallytimer.ui.utility

import kotlinx.serialization.Serializable

@Serializable
object NotifyAlertRoute
