/*
 * Adds a modifier that draws a blurred, offset, dark-gray shadow of a given Path behind the
 * content. The Dp offsets and radius are turned into pixels with the current density, and the
 * drawing lambda is remembered, so it is rebuilt only when those pixel values, the path or the
 * paint change.
 */
package com.quarorio.tallytimer.ui.utility

import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

fun Modifier.vectorShadow(
    path: Path,
    x: Dp,
    y: Dp,
    radius: Dp,
) = composed(
    inspectorInfo = {
        name = "vectorShadow"
        properties["path"] = path
        properties["x"] = x
        properties["y"] = y
        properties["radius"] = radius
    },
) {
    val paint =
        remember {
            Paint()
        }

    // The platform paint is taken once because setShadowLayer is only available on it.
    val frameworkPaint =
        remember {
            paint.asFrameworkPaint()
        }

    val color = Color.DarkGray
    val density = LocalDensity.current
    val xPx = with(density) { x.toPx() }
    val yPx = with(density) { y.toPx() }
    val radiusPx = with(density) { radius.toPx() }

    val drawBehind =
        remember(
            frameworkPaint,
            radiusPx,
            xPx,
            yPx,
            path,
            paint,
        ) {
            { drawScope: DrawScope ->
                val canvasContext = drawScope.drawContext.canvas
                // Transparent fill, so only the shadow layer of the path is visible
                frameworkPaint.color = color.copy(alpha = 0f).toArgb()
                // The shadow uses 70% alpha and is shifted by xPx and yPx; for example, x = 2.dp
                // at density 2 gives a 4px shift.
                frameworkPaint.setShadowLayer(radiusPx, xPx, yPx, color.copy(alpha = 0.7f).toArgb())
                // paint wraps frameworkPaint, so the shadow layer set above applies here.
                canvasContext.drawPath(path, paint)
            }
        }

    this.drawBehind(drawBehind)
}
