/*
 * Small pieces of the create-event screen: an 18 dp back icon, a 24 dp reminders icon, and a save
 * hook that refreshes every counter widget.
 */
package com.quarorio.tallytimer.ui.screen.event

import android.content.Context
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.quarorio.tallytimer.R
import kotlinx.coroutines.CoroutineScope

/**
 * Tinted with onSurface so the icon shows against both the light and the dark surface.
 */
@Composable
fun backIcon() {
    Icon(
        painter = painterResource(R.drawable.ic_back),
        contentDescription = "Back",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.onSurface
    )
}

@Composable
fun reminderIcon() {
    Icon(
        painter = painterResource(R.drawable.baseline_notifications_none_24),
        contentDescription = "Reminders",
        modifier = Modifier.size(24.dp),
        tint = MaterialTheme.colorScheme.onSurface
    )
}

// After a save, refresh the home screen widgets so they show the saved event.
suspend fun CoroutineScope.eventSavedNotice(context: Context) =
    UpdateAllCounterWidgets(context)(this)
