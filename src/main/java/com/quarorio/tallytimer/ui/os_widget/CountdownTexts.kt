/*
 * Builds the two countdown lines of the home screen widget. Each line is drawn to a bitmap by
 * textAsBitmap in a bundled font and shown as a Glance Image.
 */
package com.quarorio.tallytimer.ui.os_widget

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.wrapContentWidth

import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.common.utility.textAsBitmap

/**
 * Returns the column content instead of drawing it, so the caller passes it as Column content. The
 * header is the checkTimesUp label once the time is reached, otherwise Time Until. The second line
 * joins both parts of finalCountDown with a space, so the pair ("3", "Days") shows "3 Days". Both
 * images have a null contentDescription, so screen readers skip them.
 */
internal fun countdownTexts(
    context: Context,
    checkTimesUp: Pair<String, String>?,
    finalCountDown: Pair<String, String>
): @Composable ColumnScope.() -> Unit = {
    Image(
        provider = ImageProvider(
            context.textAsBitmap(
                text = checkTimesUp?.first ?: "Time Until",
                textSize = 12.sp,
                textColor = Color.White,
                font = R.font.product_sans_bold
            )
        ),
        contentDescription = null,
        modifier = GlanceModifier.wrapContentWidth()
    )

    Image(
        provider = ImageProvider(
            context.textAsBitmap(
                text = "${finalCountDown.first} ${finalCountDown.second}",
                textSize = 16.sp,
                textColor = Color.White,
                font = R.font.barlow_extra_bold
            )
        ),
        contentDescription = null,
        modifier = GlanceModifier.wrapContentWidth()
    )
}
