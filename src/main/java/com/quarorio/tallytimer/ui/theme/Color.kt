/*
 * Fixed app colors; PRIMARY_COLOR and WHITE feed the schemes in Theme.
 */
package com.quarorio.tallytimer.ui.theme

import androidx.compose.ui.graphics.Color

val PRIMARY_COLOR = Color(0xFFFF5722)
val WHITE = Color(0xFFFFFFFF)
val green = Color(0xFF4CAF50)
