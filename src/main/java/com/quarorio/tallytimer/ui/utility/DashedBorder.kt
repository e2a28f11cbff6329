/*
 * Draws a shape's outline as a dashed stroke behind the composable's content, rebuilding the
 * outline from the current size and layout direction on each draw.
 */
package com.quarorio.tallytimer.ui.utility

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

// 1dp dashed outline of the given shape.
fun Modifier.dashedBorder(color: Color, shape: Shape) = drawBehind {
    // Dash intervals are 6dp drawn and 4dp gap, converted to pixels with the draw scope's density,
    // so the pattern repeats every 10dp.
    drawOutline(
        outline = shape.createOutline(size, layoutDirection, this),
        color = color,
        style = Stroke(
            width = 1.dp.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx()))
        )
    )
}
