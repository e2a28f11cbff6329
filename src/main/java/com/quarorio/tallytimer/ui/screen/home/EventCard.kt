/*
 * Home-screen card for a counter: a colored dot with a bold title, then a row with an uppercase
 * caption above the count and unit on the left and an uppercase last-entry caption on the right.
 * The whole card is clickable and passes its EventCardType back to the caller.
 */
package com.quarorio.tallytimer.ui.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarorio.tallytimer.ui.theme.barlow
import com.quarorio.tallytimer.ui.theme.nunito

/**
 * Only card kind; onSelectedEvent receives it on click.
 */
enum class EventCardType { EVENT_COUNTER }

// Counter card: title with its color dot, the count with its unit, and the last-entry caption.
@Composable
fun EventCard(
    selectedEventType: EventCardType,
    onSelectedEvent: (EventCardType) -> Unit,
    count: Int,
    lastEventTitle: String,
    countTitle: String,
    eventTitle: String,
    eventColor: String,
    unit: String
) {
    // eventColor must be a string android.graphics.Color can parse, such as #RRGGBB or a named
    // color; anything else throws IllegalArgumentException during composition.
    val color = Color(android.graphics.Color.parseColor(eventColor))
    // clickable comes before padding, so the 16 dp padding is part of the touch area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onSelectedEvent(selectedEventType) }
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A 12 dp Spacer with a circular background is the color dot beside the title.
            Spacer(
                modifier = Modifier
                    .size(12.dp)
                    .background(color, CircleShape)
            )
            Text(
                text = eventTitle,
                modifier = Modifier.padding(start = 8.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = nunito
            )
        }
        // SpaceBetween pushes the count block and the last-entry caption to opposite edges, and
        // Bottom aligns their lower edges.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            Column {
                Text(countTitle.uppercase(), color = Color.Gray, fontSize = 12.sp, fontFamily = nunito, letterSpacing = 2.sp)
                // trim drops the trailing space when unit is empty, so count 5 with unit "" shows
                // "5".
                Text(
                    text = "$count $unit".trim(),
                    color = color,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = barlow
                )
            }
            Text(lastEventTitle.uppercase(), color = Color.Gray, fontSize = 12.sp, fontFamily = nunito, letterSpacing = 2.sp)
        }
    }
}
