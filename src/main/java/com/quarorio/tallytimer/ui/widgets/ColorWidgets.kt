/*
 * Picks fixed background and bottom-menu colors from the system dark-mode setting rather than from
 * the app's color scheme.
 */
package com.quarorio.tallytimer.ui.widgets

import android.content.Context
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

@Composable
fun getBackgroundColor(): Color {
    val context = LocalContext.current
    // The result flips whenever the system switches between dark and light mode.
    return if (isSystemInDarkTheme()) Color(0xFF292929) else Color(0xFFF2F1F9)
}

@Composable
fun getBottomMenuColor(): Color {
    val context = LocalContext.current
    return if (isSystemInDarkTheme()) Color(0xFF000000) else Color(0xFFFCFBFB)
}
