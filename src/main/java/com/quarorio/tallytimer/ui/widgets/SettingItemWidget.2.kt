package com.quarorio.tallytimer.ui.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.ui.theme.Nunito
import com.quarorio.tallytimer.ui.theme.PRIMARY_COLOR

@Composable
fun SettingItemWidget(
    title: String,
    icon: Int,
    subtitle: String = "",
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onClick: () -> Unit = {}
) {
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .height(60.dp)
                .clickable { onClick.invoke() },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val textColor = if (selected) PRIMARY_COLOR else MaterialTheme.colorScheme.onSurface
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = textColor
        )
        Spacer(modifier = Modifier.width(16.dp))
        Text(
            text = title,
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = Nunito,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(modifier = Modifier.weight(1f))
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
    Surface {
        SettingItemWidget(
            title = "Title",
            icon = R.drawable.theme,
            subtitle = "Subtitle"
        )
    }
}
