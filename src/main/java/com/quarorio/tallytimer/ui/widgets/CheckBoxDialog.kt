/*
 * Shows a modal single-choice list of strings and reports a tapped entry through onConfirm, while
 * back press or an outside tap goes to onDismiss. The dialog keeps no selection state of its own.
 * Which button appears selected comes only from selectedItem, so the caller must pass the new
 * value back in to see a change. Confirming does not close the dialog, so the caller decides when
 * to stop composing it. A preview renders it with sample options.
 */
package com.quarorio.tallytimer.ui.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.quarorio.tallytimer.ui.theme.PRIMARY_COLOR
import com.quarorio.tallytimer.ui.theme.nunito
import com.quarorio.tallytimer.ui.theme.productSans

/**
 * When selectedItem matches no entry in listItem, no radio button is shown as selected. Duplicate
 * entries would all appear selected together, and each would report the same string.
 */
@Composable
fun CheckBoxDialog(
    title: String,
    selectedItem:String="",
    listItem: List<String>,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // Back press and outside taps both route to onDismiss. The dialog stays on screen until the
    // caller removes it from composition.
    Dialog(
        onDismissRequest = { onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )
    ) {
        // The background is applied before the padding, so the 16dp inset falls inside the rounded
        // surface area.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(MaterialTheme.colorScheme.surface, MaterialTheme.shapes.medium)
                .padding(16.dp)
        ) {
            // Header (Title)
            Text(
                text = title,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = productSans
            )

            // Content (single-choice list)
            Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
                // Each entry becomes one row inside a vertically scrolling column, so a long list
                // stays reachable. An empty listItem shows only the title.
                listItem.forEach { item ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { onConfirm(item) },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Selection is plain string equality: with selectedItem set to "iOS", only
                        // the iOS row is marked. The row's clickable and the button both call
                        // onConfirm with the same item.
                        RadioButton(
                            selected = selectedItem == item,
                            onClick = { onConfirm(item) },
                            colors = RadioButtonDefaults.colors(
                                selectedColor = PRIMARY_COLOR,
                                unselectedColor = MaterialTheme.colorScheme.onSurface
                            )
                        )

                        Text(
                            text = item,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = nunito
                        )
                    }
                }
            }
        }
    }
}

/**
 * No selectedItem is passed here, so none of the five options is selected, and both callbacks do
 * nothing.
 */
@Preview(showBackground = true)
@Composable
fun CheckBoxDialogPreview() {
    CheckBoxDialog(
        title = "Widget Guide",
        listItem = listOf("Android", "iOS", "Web", "Flutter", "React Native"),
        onDismiss = {},
        onConfirm = {}
    )
}
