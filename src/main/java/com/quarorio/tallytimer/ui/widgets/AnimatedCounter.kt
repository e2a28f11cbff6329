/*
 * Renders a string as a row of single characters, each animating on its own: when the text
 * changes, any character that differs at its index slides up and out while the new one slides in
 * from below. The previous text is kept in remembered state and refreshed only after composition,
 * so each comparison sees what was last shown.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarorio.tallytimer.ui.theme.Nunito

@Composable
fun AnimatedCounter(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle.Default,
    // AutoSizeText start
    minFontSize: TextUnit = 12.sp,
    maxFontSize: TextUnit = 100.sp,
    color: Color = Color.White,
    fontFamily: androidx.compose.ui.text.font.FontFamily = Nunito,
    fontWeight: FontWeight = FontWeight.Bold,
    letterSpacing: TextUnit = 4.sp,
    maxLines: Int = 1,
    textAlign: TextAlign = TextAlign.Start,
    shadowColor: Color = Color.Black,
    shadowOffsetX: Dp = 1.dp,
    shadowOffsetY: Dp = 1.dp,
    shadowBlurRadius: Dp = 5.dp
    // AutoSizeText end
) {
    // Holds the text from the last composition. It starts equal to text, so the first composition
    // shows each character without a transition.
    val oldCount = remember { mutableStateOf(text) }
    // Runs only after composition succeeds, so the loop below still compares against the previous
    // text; for example, "12" changing to "13" is compared with "12".
    SideEffect { oldCount.value = text }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Loops over the new text only, so a longer old text's extra positions are dropped. A new
        // position beyond the old length gets a null oldChar.
        for (i in 0 until text.length) {
            val oldChar = oldCount.value.getOrNull(i)
            val newChar = text[i]
            // An unchanged character leaves the target equal to what AnimatedContent already
            // shows, so that slot stays still; from "12" to "13" only index 1 animates.
            val char = if (oldChar == newChar) {
                oldCount.value[i]
            } else {
                text[i]
            }
            // New content enters from one full height below and old content leaves one full height
            // upward, which gives an upward roll.
            AnimatedContent(
                targetState = char,
                transitionSpec = {
                    slideInVertically { height -> height } togetherWith slideOutVertically { height -> -height }
                },
                label = "Counter"
            ) { value ->
                AutoSizeText(
                    text = value.toString(),
                    style = style,
                    minFontSize = minFontSize,
                    maxFontSize = maxFontSize,
                    color = color,
                    fontFamily = fontFamily,
                    fontWeight = fontWeight,
                    letterSpacing = letterSpacing,
                    maxLines = maxLines,
                    textAlign = textAlign,
                    shadowColor = shadowColor,
                    shadowOffsetX = shadowOffsetX,
                    shadowOffsetY = shadowOffsetY,
                    shadowBlurRadius = shadowBlurRadius
                )
            }
        }
    }
}
