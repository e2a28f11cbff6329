/*
 * Shows a looping Lottie animation from a raw resource above a dimmed, centered caption, used when
 * a home screen has nothing to display. The caller passes the message and animation resource, and
 * the preview renders the layout inside a Surface with sample values.
 */
package com.quarorio.tallytimer.ui.screen.home

import androidx.annotation.RawRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.ui.theme.getNunito

/**
 * The caller's modifier comes first in the chain, so its settings apply before the full-size fill,
 * the 100 dp bottom inset and the navigation bar padding.
 */
@Composable
fun ErrorLayout(
    message: String,
    @RawRes rawRes: Int,
    modifier: Modifier = Modifier,
) {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
            .fillMaxSize()
            .padding(bottom = 100.dp)
            .navigationBarsPadding()
    ) {
        // The composition is null until the raw resource has been parsed, so the animation appears
        // only after loading finishes.
        val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(rawRes))
        // With endless iterations and reverseOnRepeat, the animation plays forward and then
        // backward in a continuous ping-pong.
        LottieAnimation(
            composition = composition,
            modifier = Modifier.size(300.dp, 300.dp),
            isPlaying = true,
            restartOnPlay = true,
            iterations = LottieConstants.IterateForever,
            reverseOnRepeat = true
        )
        // The text fills the width so that TextAlign.Center also centers wrapped lines, and alpha
        // 0.6 dims it against the surface.
        Text(
            text = message,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = getNunito(),
            letterSpacing = 3.sp,
            textAlign = TextAlign.Center,
        )
    }
}

@Preview
@Composable
fun EmptyLayoutPreview() {
    // Surface gives the preview a themed background for the onSurface text color.
    Surface {
        ErrorLayout(
            message = "Nothing to Show",
            rawRes = R.raw.empty_file
        )
    }
}
