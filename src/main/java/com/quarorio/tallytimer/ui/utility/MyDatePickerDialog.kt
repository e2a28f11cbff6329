/*
 * Shows a Material 3 date dialog whose choices are limited by PresentSelectableDates. One UTC
 * formatter converts between yyyy-MM-dd strings and the picker's millisecond values in both
 * directions. Confirming only calls onDateSelected and never onDismiss, so the caller must close
 * the dialog itself.
 */
package com.quarorio.tallytimer.ui.utility

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import com.quarorio.tallytimer.common.utility.PresentSelectableDates
import com.quarorio.tallytimer.ui.theme.nunito
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Shared button labels in the nunito font, passed as TextButton content.
 */
private var okLabel: @Composable RowScope.() -> Unit = {
    Text(
        "OK",
        fontFamily = nunito
    )
}
private var cancelLabel: @Composable RowScope.() -> Unit = {
    Text(
        "CANCEL",
        fontFamily = nunito
    )
}

// Date picker starting at date ("yyyy-MM-dd"); hands the picked day back in the same format.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyDatePickerDialog(
    date: String,
    onDateSelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // The picker works on UTC midnights
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
    // A date that parse rejects, such as "abc", becomes null through runCatching, so nothing
    // starts selected. The state is remembered, so later changes to date do not move the
    // selection.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = runCatching { format.parse(date)?.time }.getOrNull(),
        selectableDates = PresentSelectableDates
    )
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { state.selectedDateMillis?.let { onDateSelected(format.format(Date(it))) } },
                enabled = state.selectedDateMillis != null,
                content = okLabel
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = cancelLabel)
        }
    ) {
        DatePicker(state = state)
    }
}
