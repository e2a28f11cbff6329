/*
 * Renders a single line of bold, shadowed text and keeps track of whether it fits the width
 * available to it. The font size lives in a remembered float state that starts at maxFontSize.
 * Each layout pass records whether the measured width fits. A LaunchedEffect keyed on both values
 * passes the two states and minFontSize to fitFontSize. A new size written to that state
 * recomposes the text, lays it out again and refreshes the fit flag.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarorio.tallytimer.ui.theme.Nunito

@Composable
fun AutoSizeText(
    text: String,
    style: TextStyle = TextStyle.Default,
    minFontSize: TextUnit = 12.sp,
    maxFontSize: TextUnit = 100.sp,
    color: Color = Color.White,
    fontFamily: FontFamily = Nunito,
    fontWeight: FontWeight = FontWeight.Bold,
    letterSpacing: TextUnit = 4.sp,
    maxLines: Int = 1,
    textAlign: TextAlign = TextAlign.Start,
    shadowColor: Color = Color.Black,
    shadowOffsetX: Dp = 1.dp,
    shadowOffsetY: Dp = 1.dp,
    shadowBlurRadius: Dp = 5.dp,
    modifier: Modifier = Modifier,
) {
    val defaultFontSize = maxFontSize
    // Remembered without keys, so the current size survives recomposition, and a later change to
    // maxFontSize does not reset it.
    val fontSizeValue = remember {
        mutableFloatStateOf(defaultFontSize.value)
    }

    // BoxWithConstraints provides the available width the text has to fit into.
    BoxWithConstraints {
        // Starts as true, so the text counts as fitting until the first layout reports otherwise.
        val textSizeFits = remember {
            mutableStateOf(true)
        }
        val fontSizeVal = fontSizeValue.floatValue
        val fontSize = fontSizeVal.sp

        val textStyle = style.copy(
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight,
            fontFamily = fontFamily,
            letterSpacing = letterSpacing,
            shadow = Shadow(
                color = shadowColor,
                offset = Offset(shadowOffsetX.value, shadowOffsetY.value),
                blurRadius = shadowBlurRadius.value
            ),
            textAlign = textAlign
        )
        BasicText(
            text = text,
            modifier = modifier,
            style = textStyle,
            onTextLayout = { textLayoutResult ->
                textSizeFits.value = (textLayoutResult.size.width <= constraints.maxWidth)
            },
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = maxLines
        )

        // When either key changes, Compose cancels the running coroutine and starts a new one with
        // the fresh values.
        LaunchedEffect(fontSizeVal, textSizeFits.value) {
            // Runs again whenever the font size or the fit result changes,
            // until a font size is found so that the text fits the available width.
            fitFontSize(
                minFontSize = minFontSize,
                textSizeFitsState = textSizeFits,
                fontSizeValue = fontSizeValue
            )
        }
    }
}
