/*
 * Shows the user's profession-based suggestions as tinted, rounded chips with single-line text,
 * and reports a tapped chip's title to the caller. The suggestions come from getSuggestion with
 * the profession stored in UserPreferences. The chips are emitted straight into the caller's
 * layout, so the caller decides how they are arranged.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quarorio.tallytimer.common.utility.UserPreferences
import com.quarorio.tallytimer.data.model.getSuggestion
import com.quarorio.tallytimer.ui.theme.productSans

@Composable
fun SuggestionsWidget(onSuggestionClick:(String)->Unit = {}) {
    // Only picks the text colour: white on a dark system theme, black otherwise.
    val isDark = androidx.compose.foundation.isSystemInDarkTheme()

    // A null lookup becomes an empty list, so nothing is drawn and no error occurs.
    val suggestions = getSuggestion(UserPreferences.getUserProfession()) ?: emptyList()
    // There is no wrapping container here; each Box lands directly in the parent, such as the Row
    // in the preview.
    suggestions.forEach {
        // Background tint derived from the suggestion's hash, fully opaque before the alpha copy
        Box(modifier = Modifier.background(color = Color(0xFF000000 or ((it.hashCode().toLong()) and 0xFFFFFF)).copy(alpha = .2f),
            shape = RoundedCornerShape(6.dp)
        )) {
            // Because clickable comes after padding, only the area inside the padding responds to
            // taps.
            Text(
                text = it.title,
                modifier = Modifier.padding(horizontal = 8.dp,vertical = 4.dp)
                    .clickable {
                        // The title is converted to a String before it is passed to the callback.
                        onSuggestionClick(it.title.toString())
                    },
                color = if (isDark) Color.White else Color.Black,
                fontFamily = productSans,
                fontWeight = FontWeight.Light,
                letterSpacing = 2.sp,
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

        }


    }
}


/**
 * Wraps the chips in a left-aligned Row so they line up horizontally, and uses the default no-op
 * click handler.
 */
@Preview(showSystemUi = false)
@Composable
fun SuggestionsWidgetPreview() {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) { SuggestionsWidget() }

}
