/*
 * Renders a profession's title as one line of themed text, cut with an ellipsis when too long, for
 * use inside the onboarding user selection list.
 */
package com.quarorio.tallytimer.ui.screen.onboarding

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.quarorio.tallytimer.data.model.Profession
import com.quarorio.tallytimer.ui.theme.productSans

// Single-line profession title shown in the user selection list
@Composable
internal fun UserSelectionWordText(word: Profession) {
    // onSurface keeps the text readable on whatever surface color the theme supplies.
    Text(
        text = word.title,
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 14.sp,
        fontFamily = productSans,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
