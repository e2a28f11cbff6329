package com.quarorio.tallytimer.ui.widgets

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.TextUnit

// One step of AutoSizeText's fitting: while the text overflows, shrink the font by 1sp down to minFontSize.
fun fitFontSize(
    minFontSize: TextUnit,
    textSizeFitsState: MutableState<Boolean>,
    fontSizeValue: MutableFloatState
) {
    if (!textSizeFitsState.value && fontSizeValue.floatValue > minFontSize.value) {
        fontSizeValue.floatValue = (fontSizeValue.floatValue - 1f).coerceAtLeast(minFontSize.value)
    }
}
