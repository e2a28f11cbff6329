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

val lambda1: @Composable () -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(state = rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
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

        SettingItemWidget(
            title = "Widget Guide",
            icon = R.drawable.ic_widget_guide,
            description = "",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        SettingItemWidget(
            title = "Appearance",
            icon = R.drawable.ic_apperance,
            description = "Appearance",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        SettingItemWidget(
            title = "Layout",
            icon = R.drawable.ic_layout,
            description = "Grid",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        SettingItemWidget(
            title = "Event Size",
            icon = R.drawable.ic_event_size,
            description = "Medium",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        SettingItemWidget(
            title = "New Event Position",
            icon = R.drawable.ic_new_event_position,
            description = "Beginning",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        SettingItemWidget(
            title = "Event Order",
            icon = R.drawable.ic_event_order,
            description = "Manual",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )


        SettingItemWidget(
            title = "Frequently Asked Questions",
            icon = R.drawable.ic_faqs,
            description = "",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        SettingItemWidget(
            title = "Feedback",
            icon = R.drawable.ic_feedback,
            description = "",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        SettingItemWidget(
            title = "Rate ${stringResource(id = R.string.app_name)}",
            icon = R.drawable.ic_rate,
            description = "",
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

        SettingItemWidget(
            title = "Share App",
            icon = R.drawable.ic_share_app,
            description = "",
            isActionAvailable = true,
            modifier = Modifier
                .padding(horizontal = 16.dp)
        )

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
