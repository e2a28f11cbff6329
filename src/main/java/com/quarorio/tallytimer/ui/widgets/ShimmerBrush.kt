/*
 * Returns a brush for placeholder fills. While showShimmer is true, it is a three-stop light-gray
 * diagonal gradient whose end point slides from the origin to (targetValue, targetValue) and back
 * over 800ms each way. When false, it is a transparent solid colour.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

// Moving gray gradient while showShimmer is true, transparent afterwards.
@Composable
fun shimmerBrush(showShimmer: Boolean = true, targetValue: Float = 1000f): Brush {
    // When false, no transition is created, so turning the shimmer back on starts the animation
    // again from 0.
    if (!showShimmer) return SolidColor(Color.Transparent)
    val transition = rememberInfiniteTransition(label = "Shimmer")
    val translate by transition.animateFloat(
        initialValue = 0f,
        targetValue = targetValue,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
        label = "Shimmer Translate"
    )
    // The alpha runs 0.6, 0.2, 0.6, so the lighter band sits at the midpoint, e.g. (250, 250) when
    // translate is 500.
    return Brush.linearGradient(
        colors = listOf(
            Color.LightGray.copy(alpha = 0.6f),
            Color.LightGray.copy(alpha = 0.2f),
            Color.LightGray.copy(alpha = 0.6f)
        ),
        start = Offset.Zero,
        end = Offset(translate, translate)
    )
}
