/*
 * A composable function object that lays out an alert's message above a right-aligned row of two
 * buttons: Cancel, then an action button with a caller-given title. Each button only calls its
 * stored callback, so hiding the dialog is left to those callbacks. It implements a composable
 * function type taking a ColumnScope. GeneralAlert constructs it and then invokes it with its own
 * column scope.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarorio.tallytimer.ui.theme.PRIMARY_COLOR
import com.quarorio.tallytimer.ui.theme.openSans

// Card content of the general alert: the message followed by the cancel and action buttons.
internal class GeneralAlertContent internal constructor(
    private val message: String,
    private val onCancel: () -> Unit,
    private val onAction: () -> Unit,
    private val actionButtonTitle: String
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The scope argument goes unused. This Column nests inside the caller's column, with 16dp
        // padding on every side.
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
        ) {
            Text(message, fontSize = 16.sp, fontFamily = openSans)
            // Arrangement.End pushes both buttons to the right edge, 20dp below the message.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // The end padding leaves an 8dp gap before the action button. The gray container
                // sets it apart from the action button's primary colour.
                Button(
                    onClick = {
                        onCancel()
                    },
                    modifier = Modifier
                        .height(40.dp)
                        .padding(end = 8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Gray)
                ) {
                    Text("Cancel", color = Color.White, fontSize = 14.sp, fontFamily = openSans)
                }
                Button(
                    onClick = {
                        onAction()
                    },
                    modifier = Modifier
                        .height(40.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PRIMARY_COLOR)
                ) {
                    // The caller's title is shown in white at 14sp, matching the Cancel label.
                    Text(
                        actionButtonTitle,
                        color = Color.White,
                        fontSize = 14.sp,
                        fontFamily = openSans
                    )
                }
            }
        }
    }
}
