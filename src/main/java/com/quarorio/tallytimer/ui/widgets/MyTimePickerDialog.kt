/*
 * Shows a Material 3 time picker inside a dialog, with a right-aligned pair of text buttons below
 * it. The caller owns the TimePickerState, so the chosen hour and minute are read from that state
 * after onConfirmButtonClick fires; neither callback receives a value. The button labels are
 * composable slots drawn inside each TextButton, and the defaults show OK and CANCEL.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.TimePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.quarorio.tallytimer.ui.theme.nunito

/**
 * Default parameters let the preview render with no arguments: a 12-hour picker starting at 0:00,
 * with callbacks that do nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
@Preview
fun MyTimePickerDialog(
    onConfirmButtonClick: () -> Unit = {},
    onDismissButtonClick: () -> Unit = {},
    state: TimePickerState = rememberTimePickerState(
        initialHour = 0,
        initialMinute = 0,
        is24Hour = false
    ),
    confirmButton: @Composable RowScope.() -> Unit = {
        Text(text = "OK", fontFamily = nunito)
    },
    dismissButton: @Composable RowScope.() -> Unit = {
        Text(text = "CANCEL", fontFamily = nunito)
    }
) {
    // The empty handler ignores back presses and outside taps, so the dialog stays shown until the
    // caller removes it from composition in response to one of the callbacks.
    Dialog(
        onDismissRequest = {

        }
    ) {
        // onDismissButtonClick goes to InfoCard as well as to the dismiss button below, so both
        // lead to the same caller action.
        InfoCard(
            onDismissButtonClick = onDismissButtonClick
        ) {
            Column {
                // Time picker
                TimePicker(
                    state = state,
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .scale(0.8f),
                    colors = TimePickerDefaults.colors(
                        timeSelectorSelectedContainerColor = MaterialTheme.colorScheme.primary,
                        timeSelectorUnselectedContainerColor = MaterialTheme.colorScheme.onSurface,
                        timeSelectorSelectedContentColor = MaterialTheme.colorScheme.onPrimary,
                        timeSelectorUnselectedContentColor = MaterialTheme.colorScheme.surface,
                        clockDialUnselectedContentColor = MaterialTheme.colorScheme.tertiaryContainer,
                        periodSelectorSelectedContainerColor = MaterialTheme.colorScheme.tertiaryContainer
                    )
                )

                // Bottom Buttons
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weighted spacer takes the free width and pushes both buttons to the
                    // right end, with dismiss placed before confirm.
                    Spacer(modifier = Modifier.weight(1f))
                    TextButton(
                        onClick = {
                            onDismissButtonClick()
                        }
                    ) {
                        dismissButton()
                    }
                    TextButton(
                        onClick = {
                            onConfirmButtonClick()
                        }
                    ) {
                        confirmButton()
                    }
                }
            }
        }
    }
}
