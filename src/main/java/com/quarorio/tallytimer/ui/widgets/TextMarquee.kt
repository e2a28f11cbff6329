/*
 * Scrolls one line of text horizontally across its container in an endless loop. After layout, the
 * container and the text each store their measured pixel width in remembered state. Those widths
 * are the start and end points of an infinite linear animation, and its value is applied as a
 * drawing-only horizontal translation.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.sp

/**
 * The duration is in milliseconds per pass and stays fixed, so a longer text or a wider container
 * scrolls faster.
 */
@Composable
fun TextMarquee(
    text: String,
    modifier: Modifier = Modifier,
    duration: Int = 5000
) {
    // Both widths are 0 until the first layout reports them, so the first frames animate from 0 to
    // 0 and the text rests at the start edge.
    var textWidth by remember { mutableFloatStateOf(0f) }
    var screenWidth by remember { mutableFloatStateOf(0f) }

    // Scrolls the text from the right edge of the container until it has left on the left side
    val infiniteTransition = rememberInfiniteTransition(label = "")
    // With a 400 px container and a 600 px text, the offset runs from 400 to -600, covering 1000
    // px each 5000 ms. Restart then jumps it back to 400.
    val offset by infiniteTransition.animateFloat(
        initialValue = screenWidth,
        targetValue = -textWidth,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = duration, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = ""
    )

    Box(
        modifier = modifier
            .fillMaxWidth()
            .onGloballyPositioned { coordinates ->
                screenWidth = coordinates.size.width.toFloat()
            },
        contentAlignment = Alignment.CenterStart
    ) {
        // The unbounded wrapContentWidth lets the text measure its full width even when it is
        // wider than the box, so textWidth covers the whole string. The graphicsLayer translation
        // leaves that measurement unchanged.
        Text(
            text = text,
            modifier = Modifier
                .wrapContentWidth(align = Alignment.Start, unbounded = true)
                .graphicsLayer(translationX = offset)
                .onGloballyPositioned { coordinates ->
                    textWidth = coordinates.size.width.toFloat()
                },
            fontSize = 20.sp,
            maxLines = 1
        )
    }
}
