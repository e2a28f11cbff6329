/*
 * Draws a card of fixed height whose background is the event's thumbnail, blurred and cropped,
 * with a centered white caption laid over it. Only event.thumbnail is read from the event; the
 * title, date and other fields are not shown. A tap anywhere on the card goes to onItemClick. The
 * preview builds a sample Event so the card can be rendered at design time.
 */
package com.quarorio.tallytimer.ui.widgets

import android.annotation.SuppressLint
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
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
import com.quarorio.tallytimer.ui.theme.nunito

/**
 * onItemClick defaults to an empty lambda, so a caller that passes nothing gets a card on which
 * taps do nothing.
 */
@Composable
fun RecentEventWidget(event: Event, onItemClick: () -> Unit = {}) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(150.dp),
        shape = RoundedCornerShape(9.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
    ) {
        // The Box fills the card and carries the clickable modifier, so a tap anywhere inside the
        // 150dp area reaches onItemClick.
        Box(modifier = Modifier
            .fillMaxSize()
            .clickable { onItemClick() }) {
            // Box draws its children in order, so the image sits beneath the Column. Crop scales
            // it to cover the whole card and trims the overflow, and blur(10.dp) softens it behind
            // the white caption.
            TimeCountImage(
                imageUrl = event.thumbnail,
                modifier = Modifier
                    .fillMaxSize()
                    .blur(10.dp),
                contentScale = ContentScale.Crop,
            )

            // The Column fills the card and centers its only child on both axes, so the caption
            // stays in the middle of the card whatever its wrapped height.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The 12sp to 18sp bounds go to AutoSizeText. Only
                // the shown call sets them.
                AutoSizeText(
                    text = "Most Recent Event",
                    minFontSize = 12.sp,
                    maxFontSize = 18.sp,
                    color = Color.White,
                    fontFamily = nunito,
                    fontWeight = FontWeight.Medium,
                    letterSpacing = 1.sp,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    modifier = Modifier
                        .padding(16.dp),
                )
            }
        }

    }
}

@SuppressLint("UnusedMaterial3ScaffoldPaddingParameter")
@Preview(showBackground = true)
@Composable
fun RecentEventWidgetPreview() {
    // Every field is sample data, and only thumbnail changes what the widget draws.
    RecentEventWidget(
        event = Event(
            id = 1,
            title = "Event Title",
            date = "2022-12-12",
            time = "12:00",
            thumbnail = "https://images.unsplash.com/photo-1719931626206-d3874333fd00?q=80&w=2940&auto=format&fit=crop&ixlib=rb-4.0.3&ixid=M3wxMjA3fDB8MHxwaG90by1wYWdlfHx8fGVufDB8fHx8fA%3D%3D",
            timeUnit = "hour",
        )
    )
}
