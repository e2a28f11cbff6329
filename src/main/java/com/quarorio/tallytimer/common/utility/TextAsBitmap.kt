/*
 * Draws one line of text into a bitmap sized to fit it, using a font resource, a size in sp, a
 * color and letter spacing.
 */
package com.quarorio.tallytimer.common.utility

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.TextUnit
import androidx.core.content.res.ResourcesCompat
import androidx.core.util.TypedValueCompat

fun Context.textAsBitmap(
    text: String,
    textSize: TextUnit,
    textColor: Color = Color.Black,
    letterSpacing: Float = 0.1f,
    font: Int
): Bitmap {
    // Converting sp through display metrics makes the user's font scale apply.
    val textPx = TypedValueCompat.spToPx(textSize.value, resources.displayMetrics)
    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = textPx
        this.color = textColor.toArgb()
        this.letterSpacing = letterSpacing
        typeface = ResourcesCompat.getFont(this@textAsBitmap, font)
    }

    // ascent is negative, so this is the distance from the top down to the baseline: ascent -30
    // and descent 8 give baseline 30 and height 38.
    val baseline = -textPaint.ascent()
    val bitmap = (textPaint.measureText(text)).toInt() to
            (baseline + textPaint.descent()).toInt()

    val image = Bitmap.createBitmap(bitmap.first, bitmap.second, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(image)

    canvas.drawText(text, 0F, baseline, textPaint)
    return image
}
