/*
 * Defines two clickable Compose icon widgets and a preview that shows one of them.
 * IconButtonWithTitle draws a 36dp tinted image centred in a 40dp circular slot, with an optional
 * bold title below it. Whether a title is given decides how the icon is tinted. isEnabled changes
 * only colors: onClick is still invoked on tap. CircleIconButton draws a fixed plus icon tinted
 * white and shows the default click feedback.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.ui.theme.nunito

@Composable
fun IconButtonWithTitle(
    modifier: Modifier = Modifier,
    iconRes: Int,
    title: String?,
    isEnabled: Boolean = true,
    onClick: () -> Unit = {}
) {
    // With a title, the tint follows the theme's onSurface, for example at 0.4 alpha when
    // disabled; without a title it is black in system dark mode and white otherwise.
    val iconColor =
        if (title != null) {
            if (isEnabled) MaterialTheme.colorScheme.onSurface
            else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)
        } else {
            if (isSystemInDarkTheme()) Color.Black else Color.White
        }

    // Used only for the title text color.
    val baseColor = if (isEnabled) MaterialTheme.colorScheme.onSurface
    else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)

    // With indication set to null, a tap shows no ripple, and remember keeps one interaction
    // source across recompositions.
    Column(
        modifier = modifier
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onClick() }
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 40dp circular clip around the 36dp image leaves 2dp on each side.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // With contentDescription set to null, accessibility services read no label for the
            // icon.
            val painter = painterResource(iconRes)
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                colorFilter = ColorFilter.tint(iconColor),
            )
        }
        // When title is null, the column holds only the icon slot.
        if (title != null) {
            Text(
                text = title,
                modifier = Modifier,
                color = baseColor.copy(alpha = 0.6f),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = nunito,
                letterSpacing = 1.sp,
            )
        }
    }
}

@Composable
fun CircleIconButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    val context = LocalContext.current

    // Unlike IconButtonWithTitle, this clickable keeps the default tap indication.
    Box(
        modifier = modifier
            .clickable(onClick = { onClick() }),
        contentAlignment = Alignment.Center
    ) {
        // The plus drawable is tinted white whatever the theme.
        val painter = painterResource(R.drawable.ic_plus)
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.size(36.dp),
            colorFilter = ColorFilter.tint(Color.White),
        )
    }
}


/**
 * Renders CircleIconButton with its default no-op click handler.
 */
@Composable
@Preview(showBackground = true)
fun IconButtonWithTitlePreview(){
    Modifier.wrapContentHeight()
    CircleIconButton()
}
