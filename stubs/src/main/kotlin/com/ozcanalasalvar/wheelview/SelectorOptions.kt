// Stand-in for the "wheelview" library (com.ozcanalasalvar.wheelview), written for this project
// because no package registry reachable here serves it. Only the members the app calls exist.
package com.ozcanalasalvar.wheelview

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Look of the lines drawn above and below the selected (centre) row of a [WheelView]. */
data class SelectorOptions(
    val selectorColor: Color = Color.Gray,
    val selectorThickness: Dp = 1.dp,
    val selectorAlpha: Float = 0.5f,
)

/** Draws [options]' lines over this element at [rowTop] and [rowTop] + [rowHeight]. */
internal fun Modifier.selector(options: SelectorOptions, rowTop: Dp, rowHeight: Dp): Modifier =
    drawWithContent {
        drawContent()
        val top = rowTop.toPx()
        for (y in listOf(top, top + rowHeight.toPx())) {
            drawLine(
                color = options.selectorColor,
                start = Offset(0f, y),
                end = Offset(size.width, y),
                strokeWidth = options.selectorThickness.toPx(),
                alpha = options.selectorAlpha,
            )
        }
    }
