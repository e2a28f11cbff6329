/*
 * Loads a remote image with Coil in two styles. TimeCountImage paints a brush from shimmerBrush
 * behind the image and turns it off once loading succeeds. TimeCountBlurImage puts a cycling,
 * half-transparent colour tint behind a blurred image. If loading fails, both show a placeholder
 * drawable chosen by the dark or light system theme.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateValue
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import com.quarorio.tallytimer.R

@Composable
fun TimeCountImage(
    imageUrl: String,
    modifier: Modifier = Modifier,
    contentScale: ContentScale,
    alpha: Float = 1f,
) {
    // Only onSuccess clears this, so after a failed load the shimmer brush stays on behind the
    // placeholder.
    var showShimmer by remember { mutableStateOf(true) }
    val context = LocalContext.current

    val placeholder =
        if (isSystemInDarkTheme()) R.drawable.native_placeholder_dark else R.drawable.native_placeholder_light

    val shimmerBackgroundModifier = modifier.background(
        brush = shimmerBrush(
            showShimmer = showShimmer,
            targetValue = 1300f
        )
    )

    // remember(context) keeps one ImageLoader across recompositions and builds a new one only when
    // the context changes.
    AsyncImage(
        model = imageUrl,
        contentDescription = "Event Thumbnail",
        imageLoader = remember(context) { ImageLoader(context) },
        modifier = shimmerBackgroundModifier,
        error = painterResource(id = placeholder),
        contentScale = contentScale,
        alpha = alpha,
        onSuccess = { showShimmer = false }
    )
}


@Composable
fun TimeCountBlurImage(
    imageUrl: String, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Fit
) {
    val placeholder =
        if (isSystemInDarkTheme()) R.drawable.native_placeholder_dark else R.drawable.native_placeholder_light
    val context = LocalContext.current

    val colors = listOf(
        Color.Red, Color.Blue, Color.Green, Color.Yellow
    )

    val infiniteTransition = rememberInfiniteTransition(label = "")
    // Int.VectorConverter truncates the animated float. As a result, indexes 0, 1 and 2 each hold
    // for about 667 ms of the 2000 ms cycle, and 3 is reached only at its very end.
    val color by infiniteTransition.animateValue(
        initialValue = 0,
        targetValue = colors.size - 1,
        typeConverter = Int.VectorConverter,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 2000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = ""
    )
    // The modulo wraps past the last colour, so index 3 (Yellow) pairs with index 0 (Red).
    val nextColorIndex = (color + 1) % colors.size

    // Halfway blend between the current and the next color of the cycle
    val interpolatedColor = lerp(
        start = colors[color],
        stop = colors[nextColorIndex],
        fraction = 0.5f
    ).copy(alpha = 0.5f)

    // The caller's modifier comes first. The background is added before the blur layer, so the
    // tint is drawn outside it while the image inside is blurred.
    val blurModifier = modifier
        .background(interpolatedColor)
        .blur(radius = 10.dp)

    // There is no onSuccess or alpha here, so the tint and blur stay on in every load state.
    AsyncImage(
        model = imageUrl,
        contentDescription = "Event Thumbnail",
        imageLoader = remember(context) { ImageLoader(context) },
        modifier = blurModifier,
        error = painterResource(id = placeholder),
        contentScale = contentScale
    )
}
