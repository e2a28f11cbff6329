/*
 * Shows a reminder dialog with the app icon and name, a note about the 'Display over other apps'
 * permission, and two pill-shaped buttons. The left button and any back press or outside tap all
 * call onDismissRequest, while the right button calls onProceedButtonClick. The button contents
 * are composable slots whose names don't match their roles: confirmButton fills the left button,
 * which calls onDismissRequest and shows Cancel by default, and dismissButton fills the right one,
 * which calls onProceedButtonClick and shows Proceed by default.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ripple
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.quarorio.tallytimer.R
import com.quarorio.tallytimer.ui.theme.openSans

/**
 * onDismissRequest has no default, so every caller must supply a way to close the dialog;
 * onProceedButtonClick defaults to doing nothing.
 */
@Composable
fun ReminderDialog(
    onProceedButtonClick:()->Unit = {},
    onDismissRequest: () -> Unit,
    confirmButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
            color = Color.White,
            fontSize = 14.sp,
            fontFamily = openSans
        )
    },
    dismissButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "Proceed",
            color = Color.White,
            fontSize = 14.sp,
            fontFamily = openSans
        )
    }

) {
    // Passing the caller's handler here makes back presses and taps outside the dialog behave like
    // the left button.
    Dialog(
        onDismissRequest = onDismissRequest
    ){

        InfoCard {
            // The surface colour and 16dp rounded shape are drawn by this Column, inside whatever
            // InfoCard draws around it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = MaterialTheme.colorScheme.surface,
                        shape = RoundedCornerShape(16.dp)
                    )
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A 100dp corner radius is more than half of the 48dp size, so the clip turns
                    // the icon into a circle.
                    Image(
                        painter = painterResource(id = R.drawable.app_icon),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(horizontal = 16.dp, vertical = 8.dp)
                            .size(48.dp)
                            .clip(RoundedCornerShape(100.dp))
                    )

                    // The heading is built at runtime from the app_name string resource followed
                    // by " Reminder".
                    Text(
                        text = "${stringResource(id = R.string.app_name)} Reminder",
                        fontFamily = openSans,
                        fontSize = 14.sp,
                        modifier = Modifier
                            .padding(top = 2.dp),
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }

                // The embedded line breaks decide where the message wraps whatever the width, and
                // the 14sp line height keeps the three lines close together.
                Text(text = "Make sure you have allowed \n 'Display over other apps' permission to receive \n reminder of your set timers.",
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 12.dp),
                    fontFamily = openSans,
                    fontSize = 12.sp,
                    lineHeight = 14.sp,
                    color = MaterialTheme.colorScheme.onSurface
                )

                // With the weighted spacer between them, the two buttons sit at the far edges of
                // the row, 24dp in from each side.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(horizontal = 24.dp)
                        .padding(bottom = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Modifier order matters here: background, then clip, then clickable keeps the
                    // ripple inside the rounded shape, and padding after clickable puts the 24dp
                    // side padding inside the tap area, so the whole 48dp pill responds.
                    Row(
                        modifier = Modifier
                            .height(48.dp)
                            .background(
                                color = MaterialTheme.colorScheme.secondary,
                                shape = RoundedCornerShape(12.dp)
                            )
                            .clip(RoundedCornerShape(12.dp))
                            .clickable(indication = ripple(), interactionSource = remember { MutableInteractionSource() }) {
                                // The left button closes through the same callback as the dialog's
                                // own dismiss request.
                                onDismissRequest()
                            }
                            .padding(horizontal = 24.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The confirmButton slot (default text Cancel) is drawn in this left
                        // button.
                        confirmButton()
                    }

                    // The spacer takes all leftover width, so SpaceBetween has nothing more to
                    // share out.
                    Spacer(modifier = Modifier.weight(1f))

                    // The right button is styled like the left one but has its own interaction
                    // source, so the two ripples are tracked separately.
                    Row(
                        modifier = Modifier
                            .height(48.dp)
                            .background(
                                color = MaterialTheme.colorScheme.secondary,
                                shape = RoundedCornerShape(12.dp)
                            )
                            .clip(RoundedCornerShape(12.dp))
                            .clickable(indication = ripple(), interactionSource = remember { MutableInteractionSource() }) {
                                onProceedButtonClick()
                            }
                            .padding(horizontal = 24.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The dismissButton slot (default text Proceed) fills the button that
                        // calls onProceedButtonClick.
                        dismissButton()
                    }
                }
            }
        }
    }
}
