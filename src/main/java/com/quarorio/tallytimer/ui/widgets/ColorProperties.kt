/*
 * Wraps getBackgroundColor and getBottomMenuColor as properties that can only be read inside
 * composition.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val backgroundColor: Color
    @Composable get() = getBackgroundColor()

val bottomMenuColor: Color
    @Composable get() = getBottomMenuColor()
