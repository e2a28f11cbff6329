/*
 * Wraps dialog content in a full-width card with 16dp rounded corners and the surface colour. The
 * content lambda becomes a Column's content. When a dismiss callback is given, a close icon button
 * is placed in the Box after the column, so it is drawn above the content at the top end corner.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Rounded dialog card; a close button sits in its top end corner when onDismissButtonClick is given.
@Composable
fun InfoCard(
    onDismissButtonClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Box {
            // No padding is added here. Callers such as GeneralAlertContent bring their own, and
            // their content can lie under the close button when it is shown.
            Column(content = content)
            if (onDismissButtonClick != null) {
                IconButton(
                    onClick = onDismissButtonClick,
                    modifier = Modifier.align(Alignment.TopEnd)
                ) {
                    // The onSurface tint contrasts with the card's surface container colour.
                    Icon(
                        imageVector = Icons.Rounded.Close,
                        contentDescription = "Close",
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
        }
    }
}
