/*
 * Renders a fixed-height, rounded, tappable tile for use inside a Row: a blurred, cropped drawable
 * fills the tile and an uppercase white label sits centred on top. Tapping anywhere on the tile
 * calls the supplied callback, which does nothing by default.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarorio.tallytimer.ui.theme.barlow

@Composable
fun RowScope.BackgroundImageBox(imageRes: Int, text: String, onClick: () -> Unit = {}) {
    // Clipping comes before clickable, so the touch ripple follows the rounded corners. A weight
    // of 0.5 means two of these tiles in one Row split its free width evenly.
    Box(
        modifier = Modifier
            .weight(0.5f)
            .height(100.dp)
            .clip(RoundedCornerShape(10.dp))
            .clickable {
                onClick()
            },
        contentAlignment = Alignment.Center
    ) {
        // Crop fills the whole 100 dp tile without distortion, trimming any overflow. Blur softens
        // the picture so the label stays readable.
        Image(
            painter = painterResource(id = imageRes),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .blur(radius = 19.dp),
            contentScale = ContentScale.Crop
        )
        // The label comes after the Image, so Box draws it on top.
        Text(
            text = text.uppercase(),
            modifier = Modifier
                .fillMaxWidth()
                .align(alignment = Alignment.Center),
            color = Color.White,
            fontSize = 22.sp,
            fontFamily = barlow,
            fontWeight = FontWeight.Normal,
            letterSpacing = 2.sp,
            textAlign = TextAlign.Center
        )
    }
}
