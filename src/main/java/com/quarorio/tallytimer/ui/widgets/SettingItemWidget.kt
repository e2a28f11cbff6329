/*
 * Builds settings rows and a sample settings screen made from them. SettingItemWidget lays out one
 * fixed-height clickable row with an icon, a single-line title, an optional subtitle and a
 * trailing arrow, and tints all of them with PRIMARY_COLOR when selected. settingsListSample
 * stacks a heading, ten such rows with fixed texts and no click handlers, and a footer line in a
 * scrollable column. SettingItemWidgetPreview renders one row on a Surface for the design preview.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.ui.theme.nunito
import com.quarorio.tallytimer.ui.theme.productSans
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import com.quarorio.tallytimer.ui.theme.Nunito
import com.quarorio.tallytimer.ui.theme.PRIMARY_COLOR

val settingsListSample: @Composable () -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(state = rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The heading is uppercased in code, so it renders as SETTINGS whatever the literal's
        // case.
        Text(
            text = "Settings".uppercase(),
            modifier = Modifier
                .padding(16.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = productSans,
            letterSpacing = 2f.sp
        )

        // An empty subtitle makes SettingItemWidget skip the trailing text, leaving only the title
        // and the arrow.
        SettingItemWidget(
            title = "Widget Guide",
            icon = R.drawable.ic_widget_guide,
            subtitle = "",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        SettingItemWidget(
            title = "Appearance",
            icon = R.drawable.ic_apperance,
            subtitle = "Appearance",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        SettingItemWidget(
            title = "Layout",
            icon = R.drawable.ic_layout,
            subtitle = "Grid",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        SettingItemWidget(
            title = "Event Size",
            icon = R.drawable.ic_event_size,
            subtitle = "Medium",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        SettingItemWidget(
            title = "New Event Position",
            icon = R.drawable.ic_new_event_position,
            subtitle = "Beginning",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        SettingItemWidget(
            title = "Event Order",
            icon = R.drawable.ic_event_order,
            subtitle = "Manual",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )


        SettingItemWidget(
            title = "Frequently Asked Questions",
            icon = R.drawable.ic_faqs,
            subtitle = "",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        SettingItemWidget(
            title = "Feedback",
            icon = R.drawable.ic_feedback,
            subtitle = "",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        // The title is built from the app_name string resource, so it follows the app's name.
        SettingItemWidget(
            title = "Rate ${stringResource(id = R.string.app_name)}",
            icon = R.drawable.ic_rate,
            subtitle = "",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        SettingItemWidget(
            title = "Share App",
            icon = R.drawable.ic_share_app,
            subtitle = "",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        // This footer credit line is centered across the full width, below the last row.
        Text(
            text = "\uD83D\uDC68\uD83C\uDFFB\u200D\uD83D\uDCBB \uD83D\uDEE0\uFE0F " +
                    " BY " +
                    " ALEX MORGAN",
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = nunito,
            letterSpacing = 2f.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * icon is a drawable resource id passed to painterResource. onClick defaults to a no-op, so a row
 * built without it still shows the click ripple but does nothing.
 */
@Composable
fun SettingItemWidget(
    title: String,
    icon: Int,
    subtitle: String = "",
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onClick: () -> Unit = {}
) {
    // The caller's modifier comes first, so any padding it carries sits outside the clickable
    // area. For example, with the 16dp horizontal padding used in the sample list, the tap target
    // and ripple stop 16dp short of each edge, and the row is always 60dp tall.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .height(60.dp)
                .clickable { onClick.invoke() },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One colour drives the icon, title, subtitle and arrow, so selecting the row highlights
        // all of it.
        val textColor = if (selected) PRIMARY_COLOR else MaterialTheme.colorScheme.onSurface
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = textColor
        )
        Spacer(modifier = Modifier.width(16.dp))
        // The title is held to one line and ends in an ellipsis when it runs out of width.
        Text(
            text = title,
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = Nunito,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The weighted spacer pushes the subtitle and the arrow to the right end of the row.
        Spacer(modifier = Modifier.weight(1f))
        // An empty subtitle leaves out the subtitle Text entirely, so passing "" is how a caller
        // asks for none.
        if (subtitle.isNotEmpty()) {
            Text(
                text = subtitle,
                modifier = Modifier.padding(horizontal = 10.dp),
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Nunito,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // The trailing arrow is drawn at 15dp, smaller than the 24dp leading icon.
        Icon(
            painter = painterResource(R.drawable.ic_arrow_right),
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = textColor
        )
    }
}

@Preview(showBackground = true)
@Composable
fun SettingItemWidgetPreview() {
    // Surface supplies a background and content colour, so the preview row is drawn as it would be
    // on a themed screen.
    Surface {
        SettingItemWidget(
            title = "Title",
            icon = R.drawable.theme,
            subtitle = "Subtitle"
        )
    }
}
