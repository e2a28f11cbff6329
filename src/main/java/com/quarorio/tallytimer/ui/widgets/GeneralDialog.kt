package com.quarorio.tallytimer.ui.widgets

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog

@Composable
fun GeneralAlert(
    message: String,
    show: Boolean,
    positiveButtonText: String,
    onPositiveButtonClick: () -> Unit,
    onNegativeButtonClick: () -> Unit
) {
    if (show) {
        Dialog(onDismissRequest = onNegativeButtonClick) {
            InfoCard(
                content = { GeneralAlertContent(
                    message, onNegativeButtonClick, onPositiveButtonClick, positiveButtonText
                )(this) }
            )
        }
    }
}

// Tells that exact alarms are off; the confirm button opens the system page through onConfirm.
@Composable
fun AlarmReminderAlert(
    message: String,
    isVisible: Boolean,
    confirmButtonText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    GeneralAlert(message, isVisible, confirmButtonText, onConfirm, onDismiss)
}

// Asked before a date or time change, which replaces the reminders of the event.
@Composable
fun ReminderDeleteAlert(show: Boolean, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    GeneralAlert(
        message = "Changing the date or time will delete the reminders of this event. Do you want to continue?",
        show = show,
        positiveButtonText = "Continue",
        onPositiveButtonClick = onConfirm,
        onNegativeButtonClick = onDismiss
    )
}
