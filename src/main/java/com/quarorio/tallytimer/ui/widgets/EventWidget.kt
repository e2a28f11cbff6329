/*
 * Draws a fixed-height card for one Event: its thumbnail fills the background, a left column shows
 * a counter value with its unit label, and a right column shows the title and formatted date. Two
 * remembered state holders link the parts: eventWidgetEffect receives both from a LaunchedEffect,
 * and whatever it writes into timeParts becomes the counter text and label. The same effect gets
 * isTimesUp, whose value drives the animated image blur and the left column's tint. Taps anywhere
 * on the card go to onItemClick.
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quarorio.tallytimer.common.utility.formatDate
import com.quarorio.tallytimer.data.model.Event
import com.quarorio.tallytimer.ui.theme.PRIMARY_COLOR
import com.quarorio.tallytimer.ui.theme.barlow
import com.quarorio.tallytimer.ui.theme.nunito

/**
 * onItemClick defaults to an empty lambda, so a card built without a handler still takes taps but
 * does nothing with them.
 */
@Composable
fun EventWidget(event: Event, onItemClick: () -> Unit = {}) {
    // This remember has no key, so the flag keeps its value if a different event is later passed
    // to the same widget. In the shown code only eventWidgetEffect can change it.
    val isTimesUp = remember { mutableStateOf(false) }

    // Fills the width but is fixed at 150dp tall, so the title must fit two lines at 12 to 18sp
    // inside that height.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(150.dp),
        shape = RoundedCornerShape(9.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    ) {
        // The clickable sits on a Box that fills the whole card, so a tap on the image, counter or
        // title all reach onItemClick.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = onItemClick),
            contentAlignment = Alignment.TopStart
        ) {

            // The blur animates rather than jumping: when isTimesUp flips to true the radius moves
            // from 0dp to 10dp over the default animation spec, and back to 0dp if it flips to
            // false.
            val blurRadius by animateDpAsState(if(isTimesUp.value) 10.dp else 0.dp,
                label = "Animate Blur Radius"
            )

            // Background thumbnail image
            TimeCountImage(
                imageUrl = event.thumbnail,
                modifier = Modifier
                    .fillMaxSize()
                    .blur(blurRadius),
                contentScale = ContentScale.Crop
            )

            // The border uses the card's 9dp corner radius so it follows the card's rounded
            // outline. It is drawn over the image at 20 percent black.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .border(
                        width = 2.dp,
                        color = Color.Black.copy(alpha = 0.2f),
                        shape = RoundedCornerShape(9.dp)
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {

                // Only the left column gets this tint. It fades from transparent to PRIMARY_COLOR
                // at 20 percent alpha while isTimesUp is true.
                val backgroundColor by animateColorAsState(if(isTimesUp.value) PRIMARY_COLOR.copy(alpha = 0.2f) else Color.Transparent,
                    label = "Animate Timer Background"
                )

                // Weights 0.4 and 0.6 split the row width between the columns: on a 300dp row that
                // gives 120dp here and 180dp for the title column, before the 16dp padding inside
                // each.
                Column(
                    modifier = Modifier
                        .background(backgroundColor)
                        .fillMaxHeight()
                        .weight(0.4F)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Holds the counter text and its unit. It shows "0" and "Seconds" until
                    // eventWidgetEffect writes a new pair.
                    val timeParts = remember { mutableStateOf(Pair("0", "Seconds")) }

                    // Keyed on event, so the effect's coroutine is cancelled and restarted only
                    // when a non-equal Event arrives. It otherwise runs for as long as the widget
                    // stays composed.
                    LaunchedEffect(event) {
                        eventWidgetEffect(event, timeParts, isTimesUp)
                    }

                    // With SpaceBetween and three children, this spacer takes the top, the counter
                    // sits in the middle and the unit label sits at the bottom.
                    Spacer(modifier = Modifier.height(16.dp))

                    // Time Counter
                    AnimatedCounter(
                        text = timeParts.value.first,
                        minFontSize = 12.sp,
                        maxFontSize = 32.sp,
                        color = Color.White,
                        fontFamily = barlow ,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 4.0f.sp,
                        shadowOffsetX = 5.dp,
                        shadowOffsetY = 5.dp,
                        shadowBlurRadius = 30.dp
                    )

                   // Equal min and max sizes pin the label at 12sp, so auto-sizing cannot shrink
                   // it. It is uppercased and limited to one line.
                   AutoSizeText(
                        text = timeParts.value.second.uppercase(),
                        minFontSize = 12.sp,
                        maxFontSize = 12.sp,
                        color = Color.White,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                        fontWeight = FontWeight.Bold,
                        fontFamily = nunito,
                        letterSpacing = 2.0f.sp,
                        maxLines = 1,
                        shadowOffsetX = 5.dp,
                        shadowOffsetY = 5.dp,
                        shadowBlurRadius = 30.dp
                    )
                }

                // Mirrors the left column's layout. The spacer takes the top, the title takes the
                // middle and the date takes the bottom.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(0.6F)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(16.dp))

                    // Title
                    AutoSizeText(
                        text = event.title,
                        minFontSize = 12.sp,
                        maxFontSize = 18.sp,
                        color = Color.White,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                        fontFamily = nunito,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.padding(16.dp),
                        letterSpacing = 1.0f.sp,
                        maxLines = 2,
                        shadowOffsetX = 5.dp,
                        shadowOffsetY = 5.dp,
                        shadowBlurRadius = 30.dp
                    )

                    //Date
                    Text(
                        text = formatDate(event.date).uppercase(),
                        modifier = Modifier.fillMaxWidth(),
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = nunito,
                        letterSpacing = 1.0f.sp,
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center
                    )
                }
            }
        }
    }
}

/**
 * Renders the card with a sample Event and the default no-op click handler, for the IDE preview
 * only.
 */
@Preview
@Composable
fun EventWidgetPreview() {
    EventWidget(
        event = Event(1, "Event Title", "2022-12-12", "12:00",
            "https://images.unsplash.com/photo-1719931626206-d3874333fd00?q=80&w=2940&auto=format&fit=crop&ixlib=rb-4.0.3&ixid=M3wxMjA3fDB8MHxwaG90by1wYWdlfHx8fGVufDB8fHx8fA%3D%3D", "hour")
    )
}
