package com.quarorio.tallytimer.ui.os_widget

import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.toBitmap
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background

/**
 * A [color] background at [alpha] with [radius] dp corners: Glance's cornerRadius on API 31+,
 * a rounded-rectangle bitmap as background on older APIs, where cornerRadius has no effect.
 */
fun GlanceModifier.cornerRadiusCompat(radius: Int, color: Int, alpha: Float): GlanceModifier {
    val argb = ColorUtils.setAlphaComponent(color, (255 * alpha).toInt())
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return background(Color(argb)).cornerRadius(radius.dp)
    val shape = ShapeDrawable(RoundRectShape(FloatArray(8) { radius.toFloat() }, null, null))
    shape.paint.color = argb
    return background(ImageProvider(shape.toBitmap(150, 75)))
}
