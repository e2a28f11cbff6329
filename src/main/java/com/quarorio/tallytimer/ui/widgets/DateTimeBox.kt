/*
 * Renders a date and a time as one-line labels in rounded boxes filled with the theme background,
 * showing a prompt when the value is blank. Both composables share their layout and styling and
 * differ only in the prefix symbol and the prompt text.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarorio.tallytimer.ui.theme.productSans

@Composable
fun DateBox(
    date: String,
    modifier: Modifier = Modifier
) {
    // Trimming before the check means whitespace-only input such as "  " shows "Select Date", and
    // a real date is shown without surrounding spaces.
    val clndr = if (date.trim().isEmpty()) "Select Date" else date.trim()

    // The caller's modifier is applied before the background, so the fill covers whatever size the
    // caller sets.
    Box(
        modifier = modifier
            .background(MaterialTheme.colorScheme.background, RoundedCornerShape(5.dp))
    ) {
        // With wrapping off, a single line and ellipsis, a long value is cut short with "…" rather
        // than wrapping onto more lines.
        Text(
            text = "\uD83D\uDCC5 $clndr",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 10.dp),
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.Light,
            softWrap = false,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            fontFamily = productSans,
            letterSpacing = 2f.sp
        )
    }
}

@Composable
fun TimeBox(time: String,modifier: Modifier = Modifier) {
    // Uses the same trim-then-check rule as DateBox, with "Select Time" as the prompt.
    val clndr = if (time.trim().isEmpty()) "Select Time" else time.trim()
    Box(modifier = modifier
        .background(MaterialTheme.colorScheme.background, RoundedCornerShape(5.dp)
        )
    ) {
        Text(
            text = "\u231B $clndr",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 10.dp),
            fontSize = 14.sp,
            fontWeight = FontWeight.Light,
            color = MaterialTheme.colorScheme.onBackground,
            softWrap = false,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            fontFamily = productSans,
            letterSpacing = 2f.sp
        )
    }
}
