/*
 * Emits one fixed-width, bordered, clickable box for each time-unit label into whatever layout the
 * caller places it in, so the caller decides how the boxes are arranged. Selection state lives
 * with the caller, which passes selectedIndex in, receives the tapped label through
 * onTimeUnitSelected and recomposes with the new index.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quarorio.tallytimer.ui.theme.PRIMARY_COLOR
import com.quarorio.tallytimer.ui.theme.productSans

@Composable
fun TimeUnitItems(
    timeUnits: List<String>,
    selectedIndex: Int,
    onTimeUnitSelected: (String) -> Unit
) {
    // Selection is matched by position, so with duplicate labels only the one at selectedIndex is
    // highlighted. The callback returns the label, so the caller cannot tell duplicates apart. An
    // index outside the list, such as -1, highlights nothing.
    timeUnits.forEachIndexed { index, timeUnit ->
        val borderColor = if (index == selectedIndex) PRIMARY_COLOR else PRIMARY_COLOR.copy(alpha = 0.3f)
        val textColor = if (index == selectedIndex) Color.White else Color.Black
        Box(
            modifier = Modifier
                .width(80.dp)
                .padding(top = 8.dp)
                .background(MaterialTheme.colorScheme.background, RoundedCornerShape(5.dp))
                .border(1.dp, borderColor, RoundedCornerShape(5.dp))
                .clickable { onTimeUnitSelected(timeUnit) },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = timeUnit,
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 14.sp,
                fontFamily = productSans,
                fontWeight = FontWeight.Light,
                modifier = Modifier.padding(8.dp),
                letterSpacing = 2f.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
