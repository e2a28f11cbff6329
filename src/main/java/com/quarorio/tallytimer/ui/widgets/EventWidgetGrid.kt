/*
 * Draws one event as a 150dp-high card. The cropped thumbnail sits underneath, with the title, the
 * counter number and its unit stacked over it. A LaunchedEffect keyed on the event runs
 * eventWidgetEffect, which writes timeState and isTimesUp. Reads of those states drive the counter
 * text. Once time is up, they animate a blur on the image and a tinted background behind the text.
 * The whole card is one click target. The preview only sets up an empty two-column grid.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.ui.theme.PRIMARY_COLOR
import com.quarorio.tallytimer.ui.theme.getBarlow
import com.quarorio.tallytimer.ui.theme.getNunito
import java.util.Locale

@Composable
fun EventWidgetGrid(
    event: Event,
    onItemClick: () -> Unit = {}
) {

    // The flag is held at card level so that both the image blur and the column tint read the
    // value the effect sets.
    val isTimesUp = remember {
        mutableStateOf(false)
    }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(150.dp),
        shape = RoundedCornerShape(9.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable { onItemClick() },
            contentAlignment = Alignment.TopStart
        ) {

            // The blur grows from 0dp to 10dp when isTimesUp becomes true and shrinks back if it
            // returns to false.
            val blurRadius by animateDpAsState(
                targetValue = if (isTimesUp.value) 10.dp else 0.dp,
                label = "Animate Blur Radius"
            )

            // The image is declared first in the Box, so the text column is drawn on top of it.
            TimeCountImage(
                imageUrl = event.thumbnail,
                modifier = Modifier
                    .fillMaxSize()
                    .blur(blurRadius),
                contentScale = ContentScale.Crop
            )

            // The tint is the primary colour at 20% alpha after time is up and transparent before,
            // so the image shows through the column until then.
            val timerBackground by animateColorAsState(
                targetValue = if (isTimesUp.value) PRIMARY_COLOR.copy(alpha = 0.2f) else Color.Transparent,
                label = "Animate Timer Background"
            )

            // SpaceBetween pins the title to the top and the unit label to the bottom, with the
            // counter between them, inside 16dp vertical padding.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .border(
                        width = 2.dp,
                        color = Color.Black.copy(alpha = 0.2f),
                        shape = RoundedCornerShape(9.dp)
                    )
                    .background(
                        color = timerBackground
                    )
                    .padding(horizontal = 8.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // The pair starts as "0" and "Seconds" until the effect writes its first computed
                // pair. Because remember has no key, a new event keeps this state object and the
                // restarted effect overwrites it.
                val timeState = remember {
                    mutableStateOf(Pair(first = "0", second = "Seconds"))
                }

                // Keyed on event: a different event cancels the running loop and starts a new one.
                // The loop ends by itself once time is up, leaving the final values on screen.
                LaunchedEffect(event) {
                    eventWidgetEffect(event, timeState, isTimesUp)
                }


                // The title font may range from 18sp down to 12sp.
                AutoSizeText(
                    text = event.title,
                    minFontSize = 12.sp,
                    maxFontSize = 18.sp,
                    color = Color.White,
                    fontFamily = getNunito(),
                    fontWeight = FontWeight.Medium,
                    letterSpacing = 1.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )

                AnimatedCounter(
                    text = timeState.value.first,
                    minFontSize = 12.sp,
                    maxFontSize = 32.sp,
                    color = Color.White,
                    fontFamily = getBarlow(),
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 4f.sp,
                )


                // Equal min and max sizes fix the unit label at 12sp. Uppercasing with Locale.ROOT
                // gives the same letters on every device locale, so "Seconds" shows as SECONDS.
                AutoSizeText(
                    text = timeState.value.second.uppercase(Locale.ROOT),
                    minFontSize = 12.sp,
                    maxFontSize = 12.sp,
                    color = Color.White,
                    fontFamily = getNunito(),
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 2f.sp,
                    maxLines = 1,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )

            }
        }
    }
}


@Preview
@Composable
fun EventWidgetGridPreview() {
    // Two fixed columns with 10dp gaps. The single item is empty, so the preview renders no card.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {

        item {
        }
    }
}
